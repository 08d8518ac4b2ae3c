/*
 * Accepts connections on one server transport and forwards each to a locally registered service or
 * callback by piping bytes both ways. serve() listens and loops on accept, running accepted
 * clients in ConnectionHandlers on background threads. A handler checks the target's
 * ServiceDescription, finds (for services, first starts) its internal channel through the
 * RegistrarService, and bridgeTransports copies the caller's header fields onto that channel,
 * opens it and starts two TransportBridge tasks on the throttler, one per direction. The stopped
 * flag links stop(), serve() and setServerTransport(), and serve()'s single metrics context is
 * passed to every handler.
 */
package app.discovery;

import app.device.Authorization;
import app.device.HttpTransport;
import app.device.TransportFactory;
import net.gardanex.CodedException;
import app.platform.PlatformManager;
import app.device.rpc.DescriptionFilter;
import app.device.rpc.Device;
import app.device.rpc.EncryptionMode;
import app.device.rpc.ServiceDescription;
import app.device.rpc.ServiceFeatures;
import app.device.rpc.Visibility;
import app.support.AppLog;
import app.support.TaskExecutor;
import app.support.ThreadUtils;
import util.text.StringFormatter;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransport;
import app.util.AndroidUtils;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static app.support.AppLog.LogSink.MetricType.COUNTER;
import static app.support.AppLog.LogSink.MetricType.RECORD;
import static app.support.AppLog.LogSink.MetricType.REMOVE_TIMER;
import static app.support.AppLog.LogSink.MetricType.START_TIMER;
import static app.support.AppLog.LogSink.MetricType.STOP_TIMER;

public class ThreadPoolServiceRouter {
    /**
     * Upper wait, shared by every router since it is static, that findServiceTransport passes to
     * startAndWait before looking up the service's channel; 30000 ms by default.
     */
    public static long serviceTimeoutMillis = TimeUnit.SECONDS.toMillis(30);

    /**
     * The initializer gives the prefix that the constructor extends with the channel name.
     */
    public String logTag = "TThreadPoolServiceRouter";
    /**
     * In this class only stop() sets it, via compareAndSet, and nothing here clears it, so a
     * stopped router cannot serve again; serve() reads it before listening, on each loop pass and
     * after each accept.
     */
    public final AtomicBoolean stopped = new AtomicBoolean();
    public final String channelName;
    public final boolean secure;
    /**
     * Off from the constructor; when on, serve() shuts down the throttler after its accept loop
     * ends without an exception.
     */
    public boolean pollEnabled;
    public TaskExecutor throttler;
    public TServerTransport serverTransport;
    /**
     * Supplies internal channels, service records and the device registry used to resolve, start
     * and deregister targets.
     */
    public final RegistrarService serviceRegistry;

    public ThreadPoolServiceRouter(final TServerTransport serverTransport,
                                   RegistrarService serviceRegistry,
                                   final boolean secure,
                                   TaskExecutor throttler,
                                   String name) {
        // Field initializers run before this body, so for name "wifi" the tag becomes
        // "TThreadPoolServiceRouter: WIFI: ", and a null name gives "TThreadPoolServiceRouter:
        // null: " instead of calling toUpperCase on null.
        this.logTag = String.format("%s: %s: ", logTag,  name == null ? "null" : name.toUpperCase());
        this.secure = secure;
        this.pollEnabled = false;
        this.throttler = throttler;
        this.serviceRegistry = serviceRegistry;
        this.serverTransport = serverTransport;
        this.channelName = name;
    }

    public void setServerTransport(TServerTransport serverTransport) {
        // Replacing is refused while a transport is set and the router is not stopped; the old
        // transport is not closed by this setter.
        if (this.serverTransport != null && !stopped.get()){
            throw new IllegalStateException("Cannot reset an active server transport for channel :" + channelName + ". is secure? :" + secure);
        }
        this.serverTransport = serverTransport;
    }

    public void stop() {
        // compareAndSet lets exactly one caller, even among concurrent ones, close the transport;
        // later calls only log.
        if (stopped.compareAndSet(false, true)) {
            AppLog.debug(logTag,"stop(), secure=" +secure, null);
            closeTransport();
        } else {
            AppLog.debug(logTag,"stop(), server socket already closed, secure="+ secure, null);
        }
    }

    public final void closeTransport() {
        if (serverTransport != null) {
            AppLog.debug(logTag, "Server socket stopping :" + channelName + ": is secure? :" + secure, null);
            serverTransport.close();
        } else {
            AppLog.debug(logTag, "Server socket null when stopping :" + channelName + ": is secure? :" + secure, null);
        }
    }

    /**
     * Blocks in the accept loop until stop() is called or accept fails with TTransportException code
     * 6. Each accepted connection is handed to its own background ConnectionHandler.
     */
    public void serve() throws TTransportException {
        // Refuses to run once stopped or without a transport; any transport that is set is closed
        // before the IllegalStateException is thrown.
        if (stopped.get() || serverTransport == null) {
            closeTransport(); //close transport if not being closed
            throw new IllegalStateException("Fail to serve the thread pool, stopped=" + stopped.get() + ", serverTransport=" + serverTransport);
        }
        try {
            AppLog.info(logTag, "Starting to listen on :" + channelName + ": isSecure :" + secure, null);
            // A listen failure closes the transport and is rethrown wrapped as the cause, so the
            // accept loop is never entered.
            serverTransport.listen();
        } catch (TTransportException tse) {
            closeTransport();
            throw new TTransportException("Error occurred during listening", tse);
        }

        // One context for the whole serve() call; every ConnectionHandler records into it and the
        // finally below records it when the loop ends.
        AppLog.LogSink.MetricContext metrics = AppLog.context();

        try {
            while (!stopped.get()) {
                TTransport client = null;
                try {
                    // Blocks until a client arrives; a stop() during the wait is only noticed
                    // after this returns or throws.
                    client = serverTransport.accept();
                    AppLog.info(logTag, "Accepted connection on :" + channelName + ": isSecure :" + secure + ": client :" + client, null);
                } catch (CodedException e) {
                    AppLog.recordMetric(metrics, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", e.getType(), channelName), COUNTER, 1);
                    AppLog.info(logTag, "Incoming connection exception. Code: " + e.getType() + " in " + channelName + ": is secure? " + secure, null);
                    if (e.getType() == 699) {
                        AppLog.debug(logTag, "Remote side closed prematurely. Ignoring exception.", null);
                    } else {
                        AppLog.warn(logTag, "Incoming connection failed: ", e);
                    }
                    continue;
                } catch (TTransportException e) {
                    AppLog.recordMetric(metrics, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", e.getType(), channelName), COUNTER, 1);
                    AppLog.info(logTag, "Incoming connection failed during accept :" + e.getType(), e);
                    if (e.getType() == 6) {
                        AppLog.info(logTag, "Server Socket exception. Exiting accept()", null);
                        throw e;
                    }
                    continue;
                }

                // If we have been stopped and have a valid client, close it immediately
                if (stopped.get()) {
                    if (client != null && client.isOpen()) {
                        client.close();
                    }
                    break;
                }

                // Declared outside the try so the rejection handler can remove the timer started
                // below.
                String connectionSetupTimeMetric = null;
                try {
                    // Starts the setup timer that ConnectionHandler.run stops after
                    // startProcessing or removes on failure, using the same name that run
                    // recomputes from the client.
                    connectionSetupTimeMetric = metricName(client, "SERVER_CONNECTION_SETUP_TIME_");
                    AppLog.recordMetric(metrics, connectionSetupTimeMetric, START_TIMER, 0);
                    AppLog.recordMetric(metrics, metricName(client, "ROUTER_ACCEPT_"), COUNTER, 1);
                    Runnable connectionHandler = new ConnectionHandler(client);
                    ((ConnectionHandler)connectionHandler).metrics = metrics;
                    ThreadUtils.runInBackground(logTag + connectionIdTag(client), connectionHandler);
                } catch (RejectedExecutionException e) {
                    AppLog.recordMetric(metrics, connectionSetupTimeMetric, REMOVE_TIMER, 0);
                    AppLog.recordMetric(metrics, null, RECORD, 0);
                    AppLog.error(logTag, "Execution Rejected, this should not be possible if shutdowns are called correctly", e);
                    if (client instanceof HttpTransport) {
                        ((HttpTransport) client).statusCode = 504;
                    }
                    if (client != null && client.isOpen()) {
                        client.close();
                    }
                }
            }
        } catch (Exception e) {
            // Failures from the loop, including type 6 above, are logged and rethrown, which skips
            // the throttler shutdown below.
            AppLog.warn(logTag, "Exception while Serving...", e);
            throw e;
        } finally {
            // Record the metric
            try {
                // Runs on every exit from the loop; a metrics failure is only logged so it cannot
                // replace the exception being rethrown.
                AppLog.recordMetric(metrics, null, RECORD, 0);
            } catch (Exception e) {
                AppLog.error(logTag, "Metrics bug", e);
            }
        }

        // Reached only when the loop ended because stopped was set; 2000 and 5000 are passed
        // straight to TaskExecutor.shutdown.
        if (pollEnabled) {
            throttler.shutdown(2000, 5000);
        }
    }

    /**
     * Builds prefix + middle + "_" + channel for HTTP transports: with prefix "P_" and channel
     * "wifi", sid "media_player" gives "P_player_wifi", while "cb_x" or a sid with no underscore
     * after its first character leaves middle null and gives "P_null_wifi". Other transports give
     * only their simple class name, dropping the prefix, and a null client gives null.
     */
    public static String metricName(TTransport client2, String prefix) {
        String middle = null;
        if (client2 == null){
            return null;
        }
        if ((client2 instanceof HttpTransport)) {
            HttpTransport httpTransport = (HttpTransport) client2;
            String ext = httpTransport.channel;
            String sid = httpTransport.service.sid;

            if (AndroidUtils.isEmpty(sid)) {
                middle = sid;
            } else if (!AndroidUtils.isBlank(sid) && sid.startsWith("cb_")) {
                middle = null;
            } else {
                int i = sid.lastIndexOf("_");
                if (i > 0) {
                    //get the substring following the last _
                    middle = sid.substring(i + 1);
                }
            }
            return String.format("%s%s_%s", prefix, middle, ext);
        } else {
            return client2.getClass().getSimpleName();
        }
    }

    /**
     * Suffix for the background thread name serve() starts, e.g. "_ConnId=" followed by the
     * connection id, or "_ConnId=?" when the transport is not an HttpTransport.
     */
    public static String connectionIdTag(TTransport client) {
        if (client instanceof HttpTransport) {
            return StringFormatter.builder("_ConnId=").append(((HttpTransport) client).connectionId).toString();
        } else {
            return "_ConnId=?";
        }
    }

    /**
     * Inner class so each handler reads the owning router's registry, throttler, secure flag,
     * channel name and log tag while routing one accepted connection.
     */
    public class ConnectionHandler implements Runnable {
        public AppLog.LogSink.MetricContext metrics = null;
        public final TTransport transport;


        public ConnectionHandler(TTransport transport2) {
            this.transport = transport2;
        }

        /**
         * Callbacks are only looked up here, never started; a missing channel purges the sid from
         * serviceRecords and from the local device's registry entry, sets 404 and throws.
         */
        public final TTransport findCallbackTransport(HttpTransport realClient, String sid, int features)
                throws TTransportException {
            TTransport callbackTransport = serviceRegistry.getInternalChannel(sid);
            if (callbackTransport != null) {
                return callbackTransport;
            }
            serviceRegistry.serviceRecords.remove(sid);
            serviceRegistry.deviceRegistry.removeService(AndroidUtils.getLocalDeviceId(), sid);
            realClient.statusCode = 404;
            throw new TTransportException(StringFormatter.format("No running callback found for connection, sid=", sid));
        }

        /**
         * May block up to serviceTimeoutMillis while the registry starts the service; an
         * InterruptedException escapes to run(), which closes the client. A channel still missing
         * afterwards gives 404.
         */
        public final TTransport findServiceTransport(HttpTransport realClient, String sid, int features)
                throws InterruptedException, TTransportException {
            serviceRegistry.startAndWait(sid, serviceTimeoutMillis);
            TTransport serviceTransport = serviceRegistry.getInternalChannel(sid);
            if (serviceTransport != null) {
                return serviceTransport;
            }
            AppLog.warn(logTag, "Service is null: " + sid, null);
            realClient.statusCode = 404;
            throw new TTransportException(StringFormatter.format("No running service found for connection, sid=", sid));
        }

        @Override
        public void run() {
            // Same name serve() used to start the setup timer, so STOP_TIMER and REMOVE_TIMER
            // below act on that timer.
            String connectionSetupTimeMetric = metricName(transport, "SERVER_CONNECTION_SETUP_TIME_");
            try {
                if ((this.transport instanceof HttpTransport)) {
                    HttpTransport realClient = (HttpTransport) this.transport;
                    String serviceId = null;
                    TTransport clientWLThrtle = null;
                    boolean success = false;
                    boolean isCallback = false;
                    ServiceDescription serviceDescription;

                    // setup routing info
                    serviceRegistry.onDeviceFromConnection(realClient.getSourceDevice(), realClient.channel);
                    serviceId = realClient.service.sid;
                    AppLog.info(logTag,
                            String.format("Forwarding connection to Service: %s from Device: %s Connection Id: %s Channel: %s",
                                    serviceId, realClient.remoteDevice.uuid,
                                    realClient.connectionId, realClient.channel), null);

                    // Look up the registered description
                    serviceDescription = resolveService(serviceId, realClient);

                    // attempt to connect at most twice
                    int retry = 2;
                    // Each pass consumes one of two attempts; a callback sets isCallback on its
                    // first pass, so callbacks get one attempt, and only a type 1
                    // TTransportException while bridging lets a service try again.
                    while (retry > 0 && !isCallback && !success) {
                        retry--;
                        try {
                            TTransport serviceWLThrtleAssociated = null;
                            int features = serviceDescription.flags;
                            if (AndroidUtils.isCallback(serviceDescription)) {
                                // find callback connection
                                clientWLThrtle = findCallbackTransport(realClient, serviceId, features);
                                isCallback = true;
                            } else {
                                // find service connection
                                clientWLThrtle = findServiceTransport(realClient, serviceId, features);
                                if (realClient.associatedTransport != null) {
                                    // look up the connection for the associated transport
                                    serviceWLThrtleAssociated = serviceRegistry.getInternalChannel(serviceId);
                                }
                            }

                            // connect the transports
                            try {
                                // The setup timer stops and success is set only after both the
                                // bridge and startProcessing return.
                                bridgeTransports(realClient, clientWLThrtle, serviceWLThrtleAssociated);
                                // start servicing this connection
                                realClient.startProcessing();
                                AppLog.recordMetric(metrics, connectionSetupTimeMetric, STOP_TIMER, 0);
                                success = true;
                            } catch (CodedException e) {
                                AppLog.recordMetric(metrics, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", e.getType(), channelName), COUNTER, 1);
                                AppLog.recordMetric(metrics, connectionSetupTimeMetric, REMOVE_TIMER, 0);
                                if (e.getType() != 1002) {
                                    realClient.statusCode = 500;
                                } else {
                                    realClient.statusCode = 503;
                                }
                                throw e;
                            } catch (TTransportException e) {
                                AppLog.recordMetric(metrics, connectionSetupTimeMetric, REMOVE_TIMER, 0);
                                if (e.getType() != 1) {
                                    AppLog.recordMetric(metrics, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", e.getType(), channelName), COUNTER, 1);
                                    realClient.statusCode = 500;
                                    throw e;
                                }
                                AppLog.info(logTag, "Unable to connect to service, deregistering: " + serviceDescription, null);
                                if (AndroidUtils.isCallback(serviceDescription)) {
                                    AppLog.recordMetric(metrics, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", "CALLBACK_NOT_PRESENT", channelName), COUNTER, 1);
                                    serviceRegistry.removeServiceById(serviceDescription.sid);
                                } else {
                                    AppLog.recordMetric(metrics, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", "SERVICE_NOT_PRESENT", channelName), COUNTER, 1);
                                    serviceRegistry.deregisterService(serviceDescription);
                                }
                            }
                        } catch (Exception e) {
                            AppLog.info(logTag, "Connection received but execution failed", e);
                            if (clientWLThrtle != null) {
                                clientWLThrtle.close();
                            }
                            if (transport != null) {
                                transport.close();
                            }
                            return;
                        }
                    }
                    // Reached without success when the type 1 path exhausted the attempts: for a
                    // service, retry goes 2 to 1 to 0; for a callback, isCallback ends the loop
                    // after one.
                    if (!success && (retry == 0 || isCallback)) {
                        String errorMessage = "";
                        try {
                            realClient.statusCode = 500;
                            errorMessage = "Can't connect to the service after retry, sid=" + serviceId;
                            // Thrown and caught at once so this path logs and closes both
                            // transports the same way as the others.
                            throw new TTransportException(errorMessage);
                        } catch (Exception e) {
                            AppLog.info(logTag, "Connection received but execution failed", e);
                            if (clientWLThrtle != null) {
                                clientWLThrtle.close();
                            }
                            if (transport != null) {
                                transport.close();
                            }
                            return;
                        }
                    }
                    return;
                }
                // Only HttpTransport clients can be routed; anything else is logged and closed by
                // the catch below.
                throw new TTransportException("Wrong TTransport returned from server.  Does not implement TWhisperLinkTransport.");
            } catch (Exception e) {
                AppLog.info(logTag, "Connection received but execution failed", e);
                if (transport != null) {
                    transport.close();
                }
                return;
            } finally {
                // Runs after every return above as well, so each handler records its metrics
                // exactly once.
                AppLog.recordMetric(metrics, null, RECORD, 0);
            }
        }

        /**
         * Checks run in this order, each failure setting a status and throwing: symmetric
         * discovery from an unknown device 505, local-only visibility 404, an externalEncryption
         * flag that differs from the router's secure flag in either direction 404, and a direct
         * app connection the service does not allow 506. A sid missing from the local registry
         * gets a placeholder with sid SERVICE_UNKNOWN, checked like any other.
         */
        public final ServiceDescription resolveService(String sid, HttpTransport realClient) throws TTransportException {
            ServiceDescription serviceDescription = serviceRegistry.deviceRegistry.getService(AndroidUtils.getLocalDeviceId(), sid);
            if (serviceDescription == null) {
                serviceDescription = new ServiceDescription();
                serviceDescription.sid = "SERVICE_UNKNOWN";
            }
            String deviceId = realClient.remoteDevice.uuid;
            boolean requireSymmetric = AndroidUtils.hasFlag(serviceDescription.flags, ServiceFeatures.SYMMETRIC_DISCOVERY);
            AppLog.debug(logTag, "Service: " + serviceDescription.sid + " requires symmetric discovery=" + requireSymmetric, null);
            if (requireSymmetric && AndroidUtils.findDevice(deviceId) == null) {
                realClient.statusCode = 505;
                throw new TTransportException(StringFormatter.format("Incoming connection is from unknown device=", deviceId));
            } else if (AndroidUtils.hasFlag(serviceDescription.accessLevel, Visibility.LOCAL)) {
                realClient.statusCode = 404;
                throw new TTransportException(StringFormatter.join("Local service ", sid, " can't be executed from remote device!"));
            } else if (AndroidUtils.hasFlag(serviceDescription.security, EncryptionMode.externalEncryption) != secure) {
                realClient.statusCode = 404;
                throw new TTransportException("This service requires a secure connection.");
            } else if (!realClient.directAppConnection || AndroidUtils.hasFlag(serviceDescription.flags, ServiceFeatures.DIRECT_APP_CONNECTION)) {
                return serviceDescription;
            } else {
                realClient.statusCode = 506;
                throw new TTransportException("Service does not allow direct application connection");
            }
        }

        /**
         * Wires one accepted caller to its service channel: copies routing fields, may add an auth
         * token, opens the channel, and starts the byte-copying tasks. Throws TTransportException
         * from open() or CodedException 1001 when the throttler rejects a task.
         */
        public final void bridgeTransports(HttpTransport realClient, TTransport serviceTransport, TTransport serviceTransportAssociated)
                throws TTransportException {
            if (serviceTransport instanceof HttpTransport) {
                HttpTransport serviceTransportBapy = (HttpTransport) serviceTransport;
                // The caller's sid, device identity, channel, version, timeouts, encoding,
                // security and token are copied onto the service transport before it is opened
                // below.
                if (serviceTransportBapy.headersWritable) {
                    serviceTransportBapy.service.sid = realClient.service.sid;
                    Device device = serviceTransportBapy.remoteDevice;
                    Device device2 = realClient.remoteDevice;
                    device.uuid = device2.uuid;
                    device.friendlyName = device2.friendlyName;
                    device.setDeviceType(realClient.remoteDevice.deviceType);
                    serviceTransportBapy.remoteDevice.routes = realClient.remoteDevice.routes;
                    serviceTransportBapy.protocolVersion = realClient.protocolVersion;
                    serviceTransportBapy.channel = realClient.channel;
                    serviceTransportBapy.serviceVersion = realClient.serviceVersion;
                    serviceTransportBapy.channelOptions = realClient.channelOptions;
                    serviceTransportBapy.cachedHeaders = null;
                    serviceTransportBapy.connectionId = realClient.connectionId;
                    serviceTransportBapy.connectionTimeout = realClient.connectionTimeout;
                    serviceTransportBapy.readTimeout = realClient.readTimeout;
                    serviceTransportBapy.accessLevel = realClient.accessLevel;
                    serviceTransportBapy.encoding = realClient.encoding;
                    serviceTransportBapy.compression = realClient.compression;
                    serviceTransportBapy.security = realClient.security;
                    serviceTransportBapy.retryCount = realClient.retryCount;
                    serviceTransportBapy.authToken = realClient.authToken;
                    serviceTransportBapy.appConnectionInfo = realClient.appConnectionInfo;
                    serviceTransportBapy.directAppConnection = realClient.directAppConnection;

                    TTransport transport = serviceTransportBapy.innerTransport;
                    AppLog.debug("TWhisperLinkTransport", "isAuthenticationFeatureTransport - transport:" + transport, null);
                    // A token is generated only if the inner transport is an Authorization that
                    // has been granted and no token came from the caller.
                    boolean isAuthenticationFeatureTransport = (transport instanceof Authorization && ((Authorization) transport).isGranted());

                    if (isAuthenticationFeatureTransport && serviceTransportBapy.authToken == null) {
                        try {
                            ServiceDescription description = null;
                            try {
                                // A failed lookup is only logged; a null description then skips
                                // the token but not the connection.
                                description = AndroidUtils.quickDescriptionLookup(
                                        new DescriptionFilter(serviceTransportBapy.service.sid, AndroidUtils.getLocalDevice(false)));
                            } catch (Exception exc1) {
                                AppLog.warn("TWhisperLinkTransport", "quickDescriptionLookup failed.", exc1);
                            }
                            if (description == null) {
                                AppLog.error("TWhisperLinkTransport",
                                        "Skipping authToken. Failed to create Description during " +
                                                "writeConnectionHeaders for service " + serviceTransportBapy.service.sid, null);
                            } else {
                                // The token comes from TransportFactory.describe only when the
                                // platform offers that interface; otherwise authToken stays null.
                                if (PlatformManager.peekInstance().isAvailable(TransportFactory.class)) {
                                    TransportFactory transportFactory =
                                            PlatformManager.peekInstance().getInterface(TransportFactory.class);
                                    serviceTransportBapy.authToken = transportFactory.describe(serviceTransportBapy.service);
                                }
                                AppLog.debug("TWhisperLinkTransport",
                                        "Set up internal route auth token:" + serviceTransportBapy.authToken, null);
                            }
                        } catch (RuntimeException serviceException) {
                            AppLog.warn("TWhisperLinkTransport", "cannot generate auth token for internal route", serviceException);
                        }
                    }
                } else {
                    // Unwritable headers are logged but the transport is still opened and bridged.
                    AppLog.error("TWhisperLinkTransport", "Attempting to change header values incorrectly.", null);
                }
            }

            serviceTransport.open();

            if (serviceTransport instanceof HttpTransport) {
                HttpTransport serviceTransportAsHTTPTransport = (HttpTransport) serviceTransport;
                // For direct app connections the service transport's appConnectionInfo, read after
                // open(), is placed in the caller's extra headers, creating the map if absent.
                if (realClient.directAppConnection) {
                    String fastCallString = serviceTransportAsHTTPTransport.appConnectionInfo;
                    if (realClient.extraHeaders == null) {
                        realClient.extraHeaders = new HashMap(1);
                    }
                    realClient.extraHeaders.put("x-amzn-app-conn-info", fastCallString);
                }
            }

            try {
                // Two tasks per connection, one per direction, named with the connection id; each
                // runs until its input ends or fails.
                throttler.execute("Ext-Svc:" + realClient.connectionId,
                        new TransportBridge(realClient, serviceTransport, "External->Service Connection Id: " + realClient.connectionId));
                throttler.execute("Svc-Ext:" + realClient.connectionId,
                        new TransportBridge(serviceTransport, realClient, "Service->External Connection Id: " + realClient.connectionId));
                // The associated pair is opened and bridged in one direction only, and only when
                // both sides exist.
                if (serviceTransportAssociated != null && realClient.associatedTransport != null) {
                    serviceTransportAssociated.open();
                    throttler.execute("Assoc-Svc:" + realClient.connectionId,
                            new TransportBridge(realClient.associatedTransport, serviceTransportAssociated, "External(Associated)->Service"));
                }

            } catch (RejectedExecutionException e) {
                AppLog.error(logTag, StringFormatter.builder("Transport bridge thread pool full. Connection Id: ").append(realClient.connectionId).append(" Cannot execute connection :").append(e.getMessage()).toString(), null);
                throw new CodedException(1001);
            }
        }
    }

    /**
     * Copies bytes in one direction, from in to out, and closes both when the copy ends.
     */
    public static class TransportBridge implements Runnable {
        public final TTransport in;
        public final TTransport out;
        public final String label;
        public final String metricName;
        public final AppLog.LogSink.MetricContext timer;

        public TransportBridge(TTransport in2, TTransport out2, String label2) {
            this.in = in2;
            this.out = out2;
            this.label = label2;
            // Named after the input transport, so the Ext-Svc and Svc-Ext bridges of one
            // connection may record under different names.
            this.metricName = metricName(in2, "SERVER_METHOD_CALL_PROCESSING_TIME_");
            this.timer = AppLog.context();
        }

        @Override
        public void run() {
            int len;
            AppLog.debug("TThreadPoolServiceRouter.TransportBridge", StringFormatter.builder("Starting bridge ").append(this.label).append(", in=").append(this.in).append(", out_=").append(this.out).toString(), null);
            // With a null end nothing is copied, closed or recorded.
            if (this.in != null && this.out != null) {
                try {
                    byte[] buf = new byte[4096];
                    do {
                        int read = this.in.read(buf, 0, buf.length);
                        len = read;
                        // A read of zero or less ends the copy; len is then never negative at the
                        // while test, so the loop stops only here or by an exception.
                        if (read <= 0) {
                            break;
                        }
                        // The timer covers only writing and flushing a chunk, not the wait for the
                        // next read.
                        AppLog.recordMetric(this.timer, this.metricName, START_TIMER, 0);
                        this.out.write(buf, 0, len);
                        this.out.flush();
                        AppLog.recordMetric(this.timer, this.metricName, STOP_TIMER, 0);
                    } while (len >= 0);
                } catch (TTransportException se) {
                    AppLog.recordMetric(this.timer, this.metricName, REMOVE_TIMER, 0);
                    if (se.getType() == 4) {
                        AppLog.debug("TThreadPoolServiceRouter.TransportBridge", this.label + " closed connection. EOF Reached. Message : " + se.getMessage(), null);
                    } else if (se.getType() == 1) {
                        AppLog.debug("TThreadPoolServiceRouter.TransportBridge", this.label + " closed connection. Socket Not Open. Message : " + se.getMessage(), null);
                    } else {
                        AppLog.error("TThreadPoolServiceRouter.TransportBridge", "Transport error on " + this.label, se);
                    }
                } catch (Exception e) {
                    AppLog.recordMetric(this.timer, this.metricName, REMOVE_TIMER, 0);
                    AppLog.error("TThreadPoolServiceRouter.TransportBridge", "Error occurred during processing of message in " + this.label + " message:" + e.getMessage(), e);
                } finally {
                    // Runs on every exit from the copy, closing out before in and then recording
                    // the context.
                    this.out.close();
                    this.in.close();
                    AppLog.recordMetric(this.timer, null, RECORD, 0);
                }
            }
        }
    }
}
