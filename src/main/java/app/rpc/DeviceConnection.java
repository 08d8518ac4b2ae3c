/*
 * Opens and keeps a Thrift client for one service on a device, picking a transport channel through
 * the shared TransportManager and registering live connections with the shared ConnectionManager.
 * Callers enter through connect, which chooses channels from the settings and passes each choice
 * to connectChannel; that method wraps connectWithRetries in metrics, and connectWithRetries loops
 * over doConnectOnce. The loop retries once on a ServiceException and fails over to another
 * channel on error types 2 and 1012 by adding the failed channel to an exclusion set.
 * doConnectOnce builds and opens the transport, binds the client proxy to its protocol, and turns
 * failures into typed CodedExceptions through handleConnectException and then
 * handleTransportError. Fields such as transport, client, channel and protocol are shared by these
 * steps, and the synchronized entry methods keep the whole connect path under the instance lock.
 */
package app.rpc;

import app.device.CacheTransport;
import app.device.DeviceManager;
import app.device.HttpTransport;
import app.device.TransportFactory;
import app.device.TransportManager;
import app.device.rpc.ChannelInfo;
import app.device.rpc.Device;
import app.device.rpc.EncryptionMode;
import app.device.rpc.ServiceDescription;
import app.device.rpc.ServiceFeatures;
import app.platform.PlatformManager;
import app.rpc.state.ConnectionContext;
import app.support.AppLog;
import app.support.ConnectionSettings;
import app.support.ServiceReachability;
import app.util.AndroidUtils;
import org.apache.thrift.transport.TTransportException;
import endpoint.json.ConnectionManager;
import net.gardanex.CodedException;
import net.gardanex.ServiceException;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * Connection to a service on a remote device.
 * Handles all the backend plumbing (for channel selection, etc) and creates a
 * generic client interface on connecting.
 */
public class DeviceConnection<T> {

    /**
     * Sentinel value -1, compared with lastOptions.idleTimeout in isConnectionTimeoutUnset.
     */
    public static final int UNSET_TIMEOUT = Integer.parseInt("-1");
    /**
     * Substrings that handleConnectException looks for in an exception message. The first match
     * marks the device unreachable and becomes error type 2, which lets connectWithRetries fail
     * over to another channel when no channel was requested.
     */
    public static final String[] RETRYABLE_ERRORS = { "ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED" };

    /**
     * Immutable bundle of target device, service, requested channel and settings that
     * createTransport hands to TransportManager. createRequest builds it from this connection's
     * fields, and connectDirect builds a second one carrying the direct route.
     */
    public static final class ConnectionRequest {
        /** Null for the local device */
        public final Device device;

        public final ServiceDescription description;

        /**
         * Requested channel name, or null when the caller named no channel.
         */
        public final String channel;

        /**
         * Settings for this attempt; connectDirect copies several of its values into the settings
         * for the direct route.
         */
        public final ConnectionSettings config;

        public ConnectionRequest(Device device, ServiceDescription description, String channel, ConnectionSettings config) {
            this.device = device;
            this.description = description;
            this.channel = channel;
            this.config = config;
        }
    }

    /** The remote device; it is null for the local device */
    public Device localDevice;

    /** The remote service description */
    public ServiceDescription description;

    /** The transport channels that the other service supports.
     * This can be null, in which case all available channels are assumed. */
    public List<String> channels;

    /** The service id used in metric names */
    public String serviceId;

    /** Factory proxy that creates the client objects for a protocol */
    public TServiceClientFactory<? extends TServiceClient> proxy;

    /** Generic client interface for this service. */
    public T client;

    /** Client interface for service instance management. */
    public T serviceClient;

    /** Class of the client interface */
    public Class<T> clientInterface;

    /** The actual transport implementation */
    public TTransport transport;

    /** The channel over which this connection may be communicated */
    public String channel;

    /** The remote service desired protocol version to use */
    public String protocol;

    /** Options of the last connection attempt */
    public ConnectionSettings lastOptions;
    /**
     * Timeout in ms from the latest connectWithRetries call, reused by reconnect; it is 0 after
     * connectDefault.
     */
    public int connectTimeout;
    /**
     * Copied from the settings on each doConnectOnce call that has non-null options, and otherwise
     * left at its earlier value. autoCloseIfIdle uses it as the allowed idle span in ms.
     */
    public int idleTimeout;
    /**
     * Wall-clock ms stamp written by updateLastUsed and by setInUse on release; volatile so
     * readers outside the lock see the latest write.
     */
    public volatile long lastUsedTime;

    /** True if this connection is actively being used */
    public volatile boolean inUse = false;

    /** The log context to generate metrics */
    public AppLog.LogSink.MetricContext metricsCollector;
    /** The metrics */
    public ConnectionContext connectionMetrics;
    /** Whether to enable metrics or not */
    public boolean metricsEnabled;

    /**
     * @param device -- cannot be null, can be LOCAL_DEVICE
     * @param serviceDescription -- cannot be null
     * @param clientInterface - The generic client interface that this connection implements
     * @param channels - The supported transport channels, null if all
     * @param connectionMetrics - to record connection metrics
     */
    public DeviceConnection(Device device, ServiceDescription serviceDescription, Class<T> clientInterface,
                            List<String> channels, ConnectionContext connectionMetrics) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }
        if (serviceDescription == null) {
            throw new IllegalArgumentException("Input Description is null");
        }
        if (clientInterface == null) {
            throw new IllegalArgumentException("Input client interface is null");
        }
        client = null;
        transport = null;
        this.clientInterface = clientInterface;
        // The client factory is a dynamic proxy implementing TServiceClientFactory, with a
        // SyntheticFactory handler built for the client interface. doConnectOnce calls getClient
        // on it to turn a protocol into client and serviceClient objects; the raw cast drops the
        // generic type.
        this.proxy = (TServiceClientFactory) Proxy.newProxyInstance(ClientProxies.class.getClassLoader(), new Class[]{TServiceClientFactory.class},
                new ClientProxies.SyntheticFactory<>(clientInterface));
        // The local device is kept as null
        localDevice = AndroidUtils.isLocalDevice(device) ? null : device;
        description = serviceDescription;
        int encryptionMode = EncryptionMode.authenticated.value;
        // An empty list is treated like null, so channels stays null and connect never takes the
        // FILTERED_CHANNELS path. A non-empty list is copied, so the swap in connect reorders only
        // this copy.
        if (channels != null && !channels.isEmpty()) {
            this.channels = new ArrayList<String>(channels);
        }
        // Platform services are named by the host package name and other services by their sid.
        // The result is part of every metric name, for example CONNECTION_ATTEMPTS_ followed by
        // serviceId.
        serviceId = AndroidUtils.isPlatformService(serviceDescription) ? PlatformManager.peekInstance().getPackageName() : serviceDescription
                .sid;
        this.connectionMetrics = connectionMetrics;
        // metrics
        metricsCollector = AppLog.context();
        metricsEnabled = true;
    }

    /**
     * Connects to a matching remote service or corresponding LOCAL service.
     * @return The client interface
     * @throws TTransportException - if we couldn't make the connection
     */
    public synchronized T connect(ConnectionSettings options, int timeoutInMs) throws TTransportException {
        // With FILTERED_CHANNELS, each configured channel is tried in turn until one connects.
        // inet is moved to the front first: for [cloud, bt, inet], indexOf gives 2 and the swap
        // yields [inet, bt, cloud]. The swap changes the field, so the new order stays for later
        // calls.
        if (options != null && "FILTERED_CHANNELS".equals(options.name) && channels != null && !channels
                .isEmpty()) {
            // Try the inet channel first
            int pos = this.channels.indexOf("inet");
            // pos is -1 when inet is absent and 0 when it is already first, and both cases leave
            // the order alone.
            if (pos > 0) {
                Collections.swap(this.channels, pos, 0);
            }
            // Only the failure of the last channel tried is rethrown; earlier failures are only
            // logged.
            TTransportException cause = null;
            for (String channel : channels) {
                try {
                    // Each channel gets its own connectChannel call, with retries on, no explicit
                    // protocol and a fresh exclusion set.
                    return connectChannel(channel, true, null, timeoutInMs, options);
                } catch (TTransportException ex) {
                    AppLog.warn("ConnectionV2", String.format("Connection with %s fails", channel), null);
                    AppLog.debug("ConnectionV2", "Error:", ex);
                    cause = ex;
                }
            }
            if (cause != null) {
                throw cause;
            } else {
                throw new TTransportException("Cannot make connection");
            }
        } else if (options != null && ("LOCAL_NETWORK".equals(options.name) || "cloud".equals(
                options.name))) {
            try {
                // LOCAL_NETWORK maps to the inet channel and cloud maps to cloud. Because a
                // channel is named, connectWithRetries does no failover on this path.
                return connectChannel("LOCAL_NETWORK".equals(options.name) ? "inet" : "cloud", true, null, timeoutInMs, options);
            } catch (TTransportException ex) {
                throw ex;
            }
        } else {
            // Null or other settings leave the channel to TransportManager. This is the only path
            // where connectWithRetries may exclude a failed channel and try again over the rest.
            return connectChannel(null, true, null, timeoutInMs, options);
        }
    }

    /** Closes this connection and removes it from the connection manager. */
    public synchronized void disconnect() {
        // Close any active connection
        if (transport != null) {
            // The transport is closed before the references are dropped, so no open transport is
            // left without an owner.
            transport.close();
            transport = null;
        }
        client = null;
        serviceClient = null;
        // removes it from open connections
        ConnectionManager manager = ConnectionManager.Holder.INSTANCE;
        // Removal happens whether or not this connection was registered. The manager's timer is
        // cancelled once the last connection leaves.
        manager.connections.remove(this);
        if (manager.connections.isEmpty()) {
            manager.cancelTimer();
        }
    }

    public synchronized String getChannel() {
        return channel;
    }

    /**
     * Only a CacheTransport is looked up: its id keys the static cache, and the stored object is
     * cast to T without a check. A miss logs a warning, counts an error metric such as errorTag +
     * serviceId + "_inet", and leaves client null. For other transports the current client comes
     * back unchanged. This method is not synchronized; doConnectOnce calls it while holding the
     * lock.
     */
    public final T loadCachedClient() {
        if (transport instanceof CacheTransport) {
            final String port = ((CacheTransport) transport).id;
            this.client = (T) CacheTransport.cache.get(port);
            if (client == null) {
                AppLog.warn("ConnectionV2", "Unable to get client for TWpObjectCacheTransport: " + ((CacheTransport) transport).id, null);
                if (metricsEnabled) {
                    AppLog.recordMetric(metricsCollector, String.format("%s%s_%s", AppLog.errorTag, serviceId, channel),
                            AppLog.LogSink.MetricType.COUNTER, 1.0);
                }
            }
        }
        return client;
    }

    public synchronized T getServiceClient() {
        return serviceClient;
    }

    public synchronized TServiceClientFactory<? extends TServiceClient> getProxy() {
        return proxy;
    }

    public synchronized void updateLastUsed() {
        lastUsedTime = System.currentTimeMillis();
    }

    /**
     * Returns true when no options have been recorded, or when the recorded idle timeout is
     * anything other than UNSET_TIMEOUT. That result gates timer scheduling and idle closing.
     */
    public synchronized boolean isConnectionTimeoutUnset() {
        return lastOptions == null || lastOptions.idleTimeout != UNSET_TIMEOUT;
    }

    /**
     * Returns true only when a transport exists and reports that it is not open.
     * connectWithRetries reuses the client whenever this is false.
     */
    public synchronized boolean isTransportOpen() {
        return transport != null && !transport.isOpen();
    }

    /**
     * This fn reconnects to the remote service again using the previous options
     * which were specified.
     */
    public synchronized void reconnect() throws TTransportException {
        // Reconnecting needs both a transport and a client from an earlier connect. It repeats
        // connect with the last settings and timeout, so channel selection runs again.
        if (transport == null) {
            throw new TTransportException("reconnect without a valid transport");
        }
        if (client == null) {
            throw new CodedException(-1, "Connection client is null");
        }
        connect(lastOptions, connectTimeout);
        ConnectionManager manager = ConnectionManager.Holder.INSTANCE;
        // Registration and timer scheduling repeat what connectWithRetries does on success.
        manager.connections.add(this);
        if (isConnectionTimeoutUnset()) {
            manager.scheduleTimer();
        }
    }

    /**
     * Only secure settings are checked. When the service flags lack DIRECT_CONNECTION, it throws
     * error 1013, and connectWithRetries rethrows that without retrying because it runs before
     * every attempt.
     */
    public final void checkDirectConnectionAllowed(ConnectionSettings options) throws CodedException {
        if (options != null && options.isSecure()) {
            if (!AndroidUtils.hasFlag(description.flags, ServiceFeatures.DIRECT_CONNECTION)) {
                throw new CodedException(1013, "Service does not allow direct connection: " + description.sid);
            }
            AppLog.debug("ConnectionV2", "Direct application connection requested and allowed", null);
        }
    }

    /**
     * A timeout of 0 is passed straight through to TransportManager.
     */
    public synchronized T connectDefault(ConnectionSettings options) throws TTransportException {
        return connect(options, 0);
    }

    /**
     * Connect to service using a particular channel.
     *
     * @param channel
     *            - The channel to use, or null for any channel
     * @param retry
     *            - If true, indicates that the service attempts retry of connections for remote services that
     *            have trouble communicating.
     * @param protocol
     *            - optional service protocol
     * @return The client interface
     * @throws TTransportException
     *             - if we couldn't make the connection
     */
    public final synchronized T connectChannel(String channel, boolean retry, String protocol, int timeoutInMs,
                                          ConnectionSettings options) throws TTransportException {
        // A fresh exclusion set is made for each call. connectWithRetries fills it on failover,
        // and the failure branch reads it to count every dropped channel.
        Set<String> excluded = new HashSet<String>();
        TTransportException ex = null;
        try {
            if (metricsEnabled) {
                AppLog.recordMetric(metricsCollector, "CONNECTION_ATTEMPTS_" + serviceId, AppLog.LogSink.MetricType.COUNTER, 1.0);
            }
            T result = connectWithRetries(channel, retry, protocol, timeoutInMs, options, excluded);
            if (metricsEnabled) {
                // this.channel is the channel createTransport actually got, which may differ from
                // the one requested.
                AppLog.recordMetric(metricsCollector, String.format("%s%s_%s", "CONNECTION_SUCCESS_", serviceId, this.channel),
                        AppLog.LogSink.MetricType.COUNTER, 1.0);
            }
            return result;
        } catch (TTransportException e) {
            ex = e;
            if (metricsEnabled) {
                // One failure counter is recorded per excluded channel, plus one for the channel
                // tried last. Example: excluded {cloud} and a final failure on inet give
                // CONNECTION_FAILURE_ counters for cloud and inet.
                if (!excluded.isEmpty()) {
                    for (String key : excluded) {
                        AppLog.recordMetric(metricsCollector, String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceId, key),
                                AppLog.LogSink.MetricType.COUNTER, 1.0);
                    }
                }
                AppLog.recordMetric(metricsCollector, String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceId, this.channel),
                        AppLog.LogSink.MetricType.COUNTER, 1.0);
            }
            throw ex;
        } finally {
            // The summary RECORD is written after success and after failure alike.
            if (metricsEnabled) {
                // Write the summarize record
                AppLog.recordMetric(metricsCollector, null, AppLog.LogSink.MetricType.RECORD, 0);
            }
        }
    }

    public synchronized T connectWithRetries(String channel, boolean retry, String protocol, int timeoutInMs,
                                              ConnectionSettings options, Set<String> excluded) throws CodedException {
        // The timeout and settings are stored before the short-circuit, so reconnect sees the
        // latest values even when the existing client is returned.
        connectTimeout = timeoutInMs;
        lastOptions = options;
        // short-circuit reconnects while the existing client is still usable
        if (client != null && !isTransportOpen()) {
            return client;
        }
        // Protocol is kept in a field because shouldRetry may replace it after a 501; every
        // attempt passes this.protocol.
        this.protocol = protocol;
        ServiceException ex = null;
        int attempt = 0;
        boolean success = false;
        while (true) {
            AppLog.debug("ConnectionV2", "Connection Attempt #:" + attempt + ": Excluded transports :" + excluded, null);
            try {
                // The retry check is skipped on the first attempt and after a failover, because
                // both start with attempt at 0.
                if (attempt > 0 && ex != null) {
                    // Trace: the first ServiceException sets attempt to 1, and with retry on a
                    // second try runs. A second ServiceException sets attempt to 2, and
                    // checkRetryAllowed throws CodedException(-1). That exception lands in the
                    // CodedException handler below and is rethrown.
                    checkRetryAllowed(retry, attempt, ex);
                }
                checkDirectConnectionAllowed(options);
                client = doConnectOnce(channel, this.protocol, timeoutInMs, options, excluded);
                success = true;// Clients have been successfully created
                // Register the connection
                ConnectionManager manager = ConnectionManager.Holder.INSTANCE;
                // The connection is registered only after doConnectOnce returns a client.
                manager.connections.add(this);
                if (isConnectionTimeoutUnset()) {
                    manager.scheduleTimer();
                }
                break;
            } catch (ServiceException e) {
                // track error
                ex = e;
                // A wrapped CodedException is counted under its own type, for example
                // CLIENT_WPTE_ERROR_CODE_ with the code, serviceId and channel.
                if (e.cause instanceof CodedException) {
                    if (metricsEnabled) {
                        CodedException codedException = (CodedException) e.cause;
                        AppLog.recordMetric(metricsCollector, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", codedException.getType(),
                                serviceId, this.channel), AppLog.LogSink.MetricType.COUNTER, 1.0);
                    }
                }
                // Case 1: The server response allows a retry
                attempt++;
            } catch (CodedException e) {// track error
                if (metricsEnabled) {
                    String errorMessage = e.getMessage();
                    // Messages that mention SocketTimeoutException are counted under code 1007,
                    // whatever the exception's own type is.
                    if (!AndroidUtils.isEmpty(errorMessage) && errorMessage.contains("SocketTimeoutException")) {
                        AppLog.recordMetric(metricsCollector, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", 1007,
                                serviceId, this.channel), AppLog.LogSink.MetricType.COUNTER, 1.0);
                    } else {
                        AppLog.recordMetric(metricsCollector, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", e.getType(), serviceId,
                                this.channel), AppLog.LogSink.MetricType.COUNTER, 1.0);
                    }
                }
                // Case 2: Without a requested channel, errors 2 and 1012 exclude the failed channel
                // and the connection is tried again over the remaining ones
                AppLog.warn("ConnectionV2", "Exception in connection. Exception code :" + e.getType(), null);
                // Example: no channel requested, inet is refused, handleConnectException maps this
                // to type 2, inet joins the excluded set, attempt resets to 0 and the loop asks
                // TransportManager again. Failover stops at the first failure of any other type,
                // such as type 1 when no transport is returned.
                if (AndroidUtils.isEmpty(channel) && (e.getType() == 2 || e.getType() == 1012)
                        && this.channel != null) {
                    AppLog.info3("ConnectionV2", "Excluded transport :" + this.channel, null);
                    if (metricsEnabled) {
                        AppLog.recordMetric(metricsCollector, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", serviceId, this.channel),
                                AppLog.LogSink.MetricType.COUNTER, 1.0);
                    }
                    excluded.add(this.channel);
                    attempt = 0;
                    // continue still runs the finally block, so the failed transport is torn down
                    // before the next try.
                    continue;
                }
                // Case 3: The rest should be thrown and the connection should not be retried
                throw e;
            } finally {
                // Every failed pass, including failover, runs disconnect. That closes the
                // transport, clears client and serviceClient and deregisters, so each new attempt
                // starts with no client.
                if (!success) {
                    disconnect();
                }
            }
        }
        return client;
    }

    /**
     * Actually attempts a connection only once, and throws any problems.
     */
    public synchronized T doConnectOnce(String channel, String protocol, int timeoutInMs,
                                         ConnectionSettings options, Set<String> excluded) throws CodedException, ServiceException {
        AppLog.debug("ConnectionV2", "doConnectOnce, device=" + AndroidUtils.describe(localDevice) + ", service=" + description
                + ", protocol=" + protocol + ", channel=" + channel + "; excluded=" + excluded, null);
        try {
        if (options != null) {
            idleTimeout = options.idleTimeout;
        }
        // createTransport also sets this.channel, which the metrics and failover below read.
        ConnectionRequest request = createRequest(channel, options);
        transport = createTransport(request, protocol, timeoutInMs, excluded);
        // A missing transport becomes type 1. The catch below sends it through
        // handleConnectException, which rethrows it as type 1 ("no route").
        if (transport == null) {
            throw new CodedException(1);
        }
        // A cached client is tried only when there is no client yet. When one is found it is
        // returned before the transport is opened or timed, and serviceClient is left unset.
        if (client == null) {
            // A cached client is returned as is
            client = loadCachedClient();
            if (client != null) {
                return client;
            }
        }
        if (metricsEnabled) {
            AppLog.recordMetric(metricsCollector, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceId, this.channel),
                    AppLog.LogSink.MetricType.START_TIMER, 0.0);
        }
        transport.open();
        if (transport instanceof HttpTransport) {
            HttpTransport http = (HttpTransport) transport;
            // A direct connection between applications replaces the transport
            // with one built from the connection info returned by the server
            if (options != null && options.isSecure()) {
                // connectDirect replaces this.transport with the opened direct transport, and the
                // replacement's protocol is used from here on.
                HttpTransport transport2 = (HttpTransport) connectDirect(transport, request, protocol, timeoutInMs, excluded);
                http = transport2;
            }
            // A new client is built from the proxy, or an existing client is rebound through
            // ProtocolBinder, with the same protocol passed for both arguments.
            if (client == null) {
                client = (T) getProxy().getClient(http.getProtocol());
            } else {
                ((ClientProxies.ProtocolBinder) client).setClientProtocol_(clientInterface, http.getProtocol(), http.getProtocol());
            }
            // serviceClient is built only when the HTTP transport carries an associated transport;
            // otherwise it is null. The non-HTTP branch does not touch serviceClient.
            TTransport serviceTransport = http.associatedTransport;
            TProtocol ssHandler = (serviceTransport == null) ? null : http.createProtocol(serviceTransport);
            serviceClient = (ssHandler != null) ? (T) getProxy().getClient(ssHandler) : null;
        } else {
            if (client == null) {
                client = (T) getProxy().getClient(AndroidUtils.getProtocol(transport));
            } else {
                ((ClientProxies.ProtocolBinder) client).setClientProtocol_(clientInterface, AndroidUtils.getProtocol(transport), AndroidUtils.getProtocol(
                        transport));
            }
        }
        if (metricsEnabled) {
            AppLog.recordMetric(metricsCollector, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceId, this.channel),
                    AppLog.LogSink.MetricType.STOP_TIMER, 0.0);
        }
        } catch (Exception e) {
            // Every failure in the block, including the type 1 above, passes through both handlers
            // in order, and either may throw a more specific CodedException or a ServiceException.
            // The generic -1 is reached only when neither throws, for example a non-HTTP transport
            // with an error that handleConnectException does not classify.
            AppLog.debug("ConnectionV2", "Exception in connection: " + e.getMessage(), e);
            if (metricsEnabled) {
                // REMOVE_TIMER drops the setup timer. It is also sent when the failure came before
                // START_TIMER.
                AppLog.recordMetric(metricsCollector, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceId, this.channel),
                        AppLog.LogSink.MetricType.REMOVE_TIMER, 0.0);
            }
            handleConnectException(e);
            handleTransportError(this.transport, protocol, e);
            throw new CodedException(-1, "Unknown error: " + e.getClass().toString() + ":" + e.getMessage());
        }
        if (client == null) {
            // guard against a missing client
            throw new CodedException(-1, "Connection client is null");
        }
        // Return the newly constructed client
        return this.client;
    }

    /**
     * Uses localDevice, so the request's device is null for the local device.
     */
    public synchronized ConnectionRequest createRequest(String channel, ConnectionSettings config) {
        return new ConnectionRequest(localDevice, description, channel, config);
    }

    /**
     * Acts only on HTTP transports and returns without throwing for any other kind. It reads the
     * response to get a status code and maps it to an exception; when shouldRetry allows, it
     * throws a ServiceException so that connectWithRetries counts a retry.
     */
    public void handleTransportError(TTransport transport, String protocol, Exception ex) throws CodedException, ServiceException {
        if (transport instanceof HttpTransport) {
            int error = -1;
            HttpTransport httpTransport = (HttpTransport) transport;
            try {
                // If reading the response fails, the Thrift exception is only logged and error
                // stays -1.
                httpTransport.readResponse();
                error = httpTransport.responseCode;
                AppLog.debug("ConnectionV2", "Error code obtained from response :" + error, null);
            } catch (org.apache.thrift.transport.TTransportException e) {
                AppLog.debug("ConnectionV2", "ErrorType: " + e.getType() + " " + e, null);
            }
            if (error == -1) {
                AppLog.error("ConnectionV2", "Could not get response code for connection failure to :" + description +
                        ": on device :" + AndroidUtils.describe(localDevice), null);
            }
            // With no status code, a CodedException with a nonzero type is passed on as is, and
            // anything else is wrapped as type -1.
            if (error == -1) {
                if (ex instanceof CodedException) {
                    CodedException coded = (CodedException) ex;
                    if (coded.getType() != 0) {
                        // Just pass it on
                        throw coded;
                    }
                }
                throw new CodedException(-1, ex);
            }
            // exceptionFor maps the status code. shouldRetry may also change this.protocol before
            // the retry.
            CodedException result = HttpTransport.exceptionFor(error);
            final boolean performRetry = shouldRetry(httpTransport, protocol, error);
            AppLog.debug("ConnectionV2", "Error code obtained from response=" + error + ", performRetry=" + performRetry, null);
            if (performRetry) {
                throw new ServiceException("Connection retry is possible", result);
            } else {
                throw result;
            }
        }
    }

    /**
     * Maps a raw connect failure to a typed CodedException, checking in order: type 1 passes
     * through as no route; a RETRYABLE_ERRORS match gives 2; a TTransportException on the local
     * side gives 1006 or 1011; and a remote NOT_OPEN or TIMED_OUT gives 1012. If none matches, it
     * returns normally and the caller goes on.
     */
    public void handleConnectException(Exception ex) throws CodedException {
        boolean noRouteException = false;
        boolean ambientAuthFailed = false;
        boolean ambientConnectionRefused = false;
        boolean wrongProtocol = false;
        if (ex instanceof CodedException && ((CodedException) ex).getType() == 1) {
            noRouteException = true;
            AppLog.warn("ConnectionV2", "No route to service :" + description + ": on device :" + AndroidUtils.describe(
                    localDevice), null);
        }
        if (noRouteException) {
            throw new CodedException(1, ex);
        }
        String errorMessage = ex.getMessage();
        if (errorMessage != null) {
            // Look for a general connection error
            for (String error : RETRYABLE_ERRORS) {
                if (errorMessage.contains(error)) {
                    AppLog.warn("ConnectionV2", "Could not reach service." + description + "On device :" + AndroidUtils.describe(
                            localDevice) + ". Error code :" + error, null);
                    AppLog.debug("ConnectionV2", "Message :" + errorMessage, null);
                    ambientAuthFailed = true;
                    if (metricsEnabled) {
                        AppLog.recordMetric(metricsCollector, String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", error, serviceId,
                                this.channel), AppLog.LogSink.MetricType.COUNTER, 1.0);
                    }
                    break;
                }
            }
        }
        if (ambientAuthFailed) {
            // The device is marked unreachable before type 2 is thrown. For the local device the
            // list holds null.
            AndroidUtils.markDevicesUnreachable(Arrays.asList(localDevice));
            throw new CodedException(2, ex);
        }
        // When the target is the local device, every TTransportException ends here. A refused
        // connection to a platform service gives 1006, and any other gives 1011.
        final boolean remoteDevice = localDevice != null && !AndroidUtils.isLocalDevice(localDevice);
        if (!remoteDevice && (ex instanceof org.apache.thrift.transport.TTransportException)) {
            if (ex instanceof org.apache.thrift.transport.TTransportException) {
                final String message = ex.getMessage();
                final boolean isAmbient = AndroidUtils.isPlatformService(description);
                final boolean localDeviceUnknown = localDevice == null || AndroidUtils.isLocalDevice(localDevice);
                if (isAmbient && localDeviceUnknown && message != null && message.contains("Connection refused")) {
                    ambientConnectionRefused = true;
                }
            }
            if (ambientConnectionRefused) {
                throw new CodedException(1006, ex);
            } else {
                throw new CodedException(1011, ex);
            }
        }
        final boolean remoteDevice2 = localDevice != null && !AndroidUtils.isLocalDevice(localDevice);
        if (remoteDevice2 && (ex instanceof org.apache.thrift.transport.TTransportException)) {
            int errorType = ((org.apache.thrift.transport.TTransportException) ex).getType();
            // Thrift transport types 1 and 3 are NOT_OPEN and TIMED_OUT. For a remote device they
            // become 1012, which connectWithRetries treats as a reason to fail over.
            if (errorType == 1 || errorType == 3) {
                wrongProtocol = true;
            }
        }
        if (wrongProtocol) {
            throw new CodedException(1012, ex);
        }
    }

    public final TTransport createTransport(ConnectionRequest request, String protocol, int timeoutInMs,
                                      Set<String> excluded) {
        // The request goes to the shared TransportManager at API level 2, together with the
        // exclusion set.
        final TransportManager.TransportResult result = TransportManager.Holder.INSTANCE.getTransport(request.device, request.description,
                                                                                   request.channel, protocol, timeoutInMs, request.config,
                                                                                   excluded, TransportManager.ApiLevel.API_LEVEL2);
        // The channel id is stored even when no transport comes back, so failover and metrics can
        // name the channel that was tried.
        channel = result.channelId;
        return result.transport;
    }

    /**
     * Check if the error means that the retry should performed. If retry should be performed, return true
     * Some cases.
     * 1. Not authorized - tokens are cleared for a retry
     * 2. Protocol mismatch - other protocols may be supported
     * 3. Symmetric discovery required - some services require symmetric discovery and the destination application
     * is not able to locate the current application.
     */
    public synchronized boolean shouldRetry(HttpTransport httpTransport, String protocol, int errorCode) {
        String supportedProtocol = null;
        boolean performRetry = false;
        switch (errorCode) {
            case 401:// Not authorized to invoke the service
                AppLog.info3("ConnectionV2", "Unable to authenticate with other device, clearing tokens and retrying (once).", null);
                // A 401 is retried only for a remote device. When a TransportFactory is available,
                // it is told the device uuid before the retry.
                final Device localDevice = this.localDevice;
                if (localDevice != null) {
                    if (PlatformManager.peekInstance().isAvailable(TransportFactory.class)) {
                        PlatformManager.peekInstance().getInterface(TransportFactory.class).reportError(localDevice
                                                                                                                .uuid);
                    }
                    performRetry = true;
                }
                break;
            case 501:
                // Protocol not implemented
                Map<String, String> headers = httpTransport.responseHeaders;
                String headerVal = (headers == null) ? null : headers.get("x-amzn-avail-prots");
                AppLog.info3("ConnectionV2", "supported headers :" + headerVal, null);
                if (!AndroidUtils.isEmpty(headerVal)) {
                    // locate another protocol offered by the remote side
                    // and retry connection with it.
                    String[] headerArray = headerVal.split(",");
                    for (String headerEntry : headerArray) {
                        headerEntry = headerEntry.trim();
                        if (AndroidUtils.isNotEmpty(headerEntry) && !headerEntry.equals(this.protocol)) {
                            supportedProtocol = headerEntry;
                            performRetry = true;
                            break;
                        }
                    }
                }
                if (performRetry && !AndroidUtils.isEmpty(supportedProtocol)) {
                    // set the new supported protocol
                    AppLog.info3("ConnectionV2", "Specified protocol " + protocol +
                            " is not supported, attempting connection again with new protocol: " + supportedProtocol, null);
                    // Storing the new protocol here is what makes the next doConnectOnce attempt
                    // use it.
                    this.protocol = supportedProtocol;
                } else {
                    performRetry = false;
                }
                break;
            case 505:
                /** Some services require symmetric discovery and the destination application
                * is not able to locate the current application. */
                final Device devLocalDevice = this.localDevice;
                // A 505 is retried only for a remote device, and only when the reachability check
                // passes for the current channel. The code then falls into the default log line.
                if (devLocalDevice != null) {
                    AppLog.info3("ConnectionV2", "Service requires symmetric discovery but the local device is unknown on destination device", null);
                    final String connectedChannel = getChannel();
                    final boolean ok = ServiceReachability.checkServiceAvailable(devLocalDevice, connectedChannel);
                    performRetry = ok;
                }
                // falls through to log the code
            default:
                AppLog.debug("ConnectionV2", "Error code is not recognized, code=" + errorCode, null);
        }
        return performRetry;
    }

    /**
     * Disconnects this connection if it has been idle for longer than its idle timeout.
     */
    public synchronized void autoCloseIfIdle() {
        AppLog.debug("ConnectionV2", "checkAndAutoClose checking connection, current time:" + System.currentTimeMillis() +
                "; lastUsedTime:" + lastUsedTime + "; idleTimeout:" + idleTimeout, null);
        // Example: lastUsedTime 10000 and idleTimeout 5000 give a close at any check after 15000,
        // unless the connection is in use. With no recorded options, idleTimeout may still be its
        // default of 0.
        if (isConnectionTimeoutUnset() && !inUse && System.currentTimeMillis() > lastUsedTime + idleTimeout) {
            disconnect();
        }
    }

    public final void checkRetryAllowed(boolean retry, int attempt, ServiceException ex) throws CodedException {
        // Allows at most one retry, and only when retries are requested
        AppLog.info3("ConnectionV2", "Attempts per channel :" + attempt + ": channel :" + channel +
                ": should Retry :" + retry, null);
        // retry false stops at the first retry check. Otherwise attempt 1 passes and attempt 2
        // throws, so a channel gets at most one retry. The thrown CodedException carries the cause
        // of the last ServiceException.
        if (!retry || attempt >= 2) {
            throw new CodedException(-1, ex.cause);
        }
    }

    public synchronized void setInUse(boolean inUse) {
        // The timestamp is taken only on a change from in use to idle, so repeated releases keep
        // the first release time.
        boolean nowIdle = this.inUse && !inUse;
        this.inUse = inUse;
        if (nowIdle) {
            lastUsedTime = System.currentTimeMillis();
        }
    }

    /**
     * Replaces the current transport with a direct connection to the remote application.
     * Only supported on the inet channel.
     */
    public final TTransport connectDirect(TTransport localSideRequest, ConnectionRequest request, String protocol,
                                    int timeoutInMs, Set<String> excluded) throws org.apache.thrift.transport.TTransportException {
        // The check uses this.channel, which createTransport set for the transport that just
        // opened.
        if (!"inet".equals(channel)) {
            throw new CodedException(1013, "Direct application for connection for channel: " + channel + " not supported");
        }
        // The original transport is closed first, and its appConnectionInfo field is read
        // afterwards.
        localSideRequest.close();
        String connInfo = ((HttpTransport) localSideRequest).appConnectionInfo;
        if (connInfo == null) {
            throw new CodedException(1013, "Failed to get direct connection information from server, check server logs");
        }
        AppLog.info3("ConnectionV2", "Direct application connection info: " + connInfo, null);
        URI uri = URI.create(connInfo);
        // The URI scheme names the channel for the direct route. The local variable hides the
        // field, so the replacement request uses the scheme while the log line below prints the
        // field.
        String channel = uri.getScheme();
        DeviceManager chanFactory = PlatformManager.peekInstance().getChannel(channel);
        if (chanFactory == null) {
            throw new CodedException(1013,
                                     "Failed to obtain communication channel factory for: " + uri.getScheme());
        }
        ChannelInfo deviceInfo;
        try {
            AppLog.debug("ConnectionV2", "Parsing direct connection information for channel: " + this.channel, null);
            // The channel's DeviceManager parses the connection info into a route. A parse failure
            // becomes error 1013.
            deviceInfo = chanFactory.findDevice(connInfo);
            AppLog.debug("ConnectionV2", "Direct application connection route: " + deviceInfo.toString(), null);
        } catch (org.apache.thrift.transport.TTransportException e) {
            throw new CodedException(1013, "Failed to parse direct connection info");
        }
        // Recreate the transport with the direct connection route, based on the original settings
        final ConnectionSettings config = request.config;
        // The new settings copy enabled, name, port and idle timeout from the original settings,
        // turn secure off and carry the parsed route as options.
        ConnectionSettings.Builder builder = new ConnectionSettings.Builder();
        builder.enabled = config.isEnabled();
        builder.secure = false;
        builder.name = config.name;
        builder.port = config.port;
        builder.idleTimeout = config.idleTimeout;
        builder.options = deviceInfo;
        ConnectionRequest replacement = createRequest(
                channel,
                new ConnectionSettings(builder));
        // createTransport replaces both this.transport and this.channel. The new transport is
        // opened here and returned already open.
        transport = createTransport(replacement, protocol, timeoutInMs, excluded);
        if (transport == null) {
            throw new CodedException(1, "No route for direct application connection");
        }
        transport.open();
        return transport;
    }

}
