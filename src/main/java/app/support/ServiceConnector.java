/*
 * Opens and caches one Thrift client of type N for a service on a device, built by a
 * TServiceClientFactory over a transport chosen by TransportManager. connectWithFailover wraps the
 * loop in connectAcrossTransports with attempt, success and failure metrics. That loop calls
 * doConnectOnce, which opens a transport and either reuses a cached client or builds a new one. On
 * failure, doConnectOnce turns the exception, through translateException and
 * handleConnectionError, into a CodedException or a retryable ServiceException. The fields client,
 * transport, channel and endpointName are shared state; the connect methods and close are
 * synchronized, and close resets both client and transport.
 */
package app.support;

import app.device.CacheTransport;
import app.device.HttpTransport;
import app.device.TransportFactory;
import app.device.TransportManager;
import app.device.rpc.Device;
import app.device.rpc.CallbackData;
import app.device.rpc.ServiceDescription;
import net.gardanex.CodedException;
import net.gardanex.ServiceException;
import app.platform.PlatformManager;
import app.support.AppLog.LogSink.MetricContext;
import app.support.AppLog.LogSink.MetricType;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceConnector<N, T extends org.apache.thrift.TServiceClient> {

	/**
	 * Matched as substrings of an exception message in translateException; the first match marks
	 * the device unreachable and produces code 2.
	 */
	public final static String[] RECOVERABLE_ERRORS = new String[] { "ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED" };

	/**
	 * Null for a local target: initialize clears it when the device is the local one, and the
	 * description-only constructor passes null.
	 */
	public Device device;
	public ServiceDescription description;
	/**
	 * Set at the start of connectAcrossTransports from userSpecifiedEndpoint and passed to each
	 * doConnectOnce; handleHttpError may replace it on a 501 response so that the next retry uses
	 * another value.
	 */
	public String channel;
	/**
	 * While this is non-null, connectAcrossTransports returns it without reconnecting; close
	 * resets it to null.
	 */
	public N client;
	public org.apache.thrift.transport.TTransport transport;
	/**
	 * Channel id of the last transport that TransportManager returned; it names the transport in
	 * metric keys and is the value excluded on failover.
	 */
	public String endpointName;
	/**
	 * Part of every metric key: the platform package name for platform services, otherwise the
	 * description's sid.
	 */
	public String serviceName;
	/**
	 * When false, no AppLog.recordMetric call is made anywhere in this class.
	 */
	public boolean metricsEnabled;
	public MetricContext metrics;

	public org.apache.thrift.TServiceClientFactory<T> clientFactory;

	/**
	 * Same checks and setup as the headers constructor, with no headers.
	 */
	public ServiceConnector(Device device, ServiceDescription description, org.apache.thrift.TServiceClientFactory<T> clientFactory) {
		this(device, description, clientFactory, null);
		this.metricsEnabled = true;
	}

	/**
	 * The assignment after the delegated call overrides the true that the headers constructor
	 * sets, so the caller can turn metrics off.
	 */
	public ServiceConnector(Device device, ServiceDescription description, org.apache.thrift.TServiceClientFactory<T> clientFactory, boolean metricsEnabled) {
		this(device, description, clientFactory, null);
		this.metricsEnabled = metricsEnabled;
	}

	/**
	 * Unlike the description-only constructor, this one requires a device.
	 */
	public ServiceConnector(Device device, ServiceDescription description, org.apache.thrift.TServiceClientFactory<T> clientFactory, List<String> headers) {
		if (device == null)
			throw new IllegalArgumentException("Input Device is null");
		if (description == null)
			throw new IllegalArgumentException("Input Description is null");
		if (clientFactory == null)
			throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");

		initialize(device, description, clientFactory, headers);
		this.metricsEnabled = true;
	}

	/**
	 * Takes the device and the description from the callback's device and callbackService fields.
	 */
	public ServiceConnector(CallbackData service, org.apache.thrift.TServiceClientFactory<T> clientFactory) {
		if (service == null)
			throw new IllegalArgumentException("Input DeviceCallback is null");
		if (service.callbackService == null)
			throw new IllegalArgumentException("Input DeviceCallback has null description");
		if (clientFactory == null)
			throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");

		initialize(service.device, service.callbackService, clientFactory, null);
		this.metricsEnabled = true;
	}

	/**
	 * For a service with no target device; later code treats the null device as the local one.
	 */
	public ServiceConnector(ServiceDescription description, org.apache.thrift.TServiceClientFactory<T> clientFactory) {
		if (description == null)
			throw new IllegalArgumentException("Input Description is null");
		if (clientFactory == null)
			throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");

		initialize(null, description, clientFactory, null);
		this.metricsEnabled = true;
	}

	/**
	 * Resets client and transport so that the first connect builds new ones. It must run before
	 * any connect, because serviceName and metrics are set only here.
	 */
	public final void initialize(Device device, ServiceDescription description, org.apache.thrift.TServiceClientFactory<T> clientFactory, List<String> headers) {
		this.client = null;
		this.transport = null;
		this.clientFactory = clientFactory;
		this.device = device;

		// A local device is stored as null, so later code reads null as "local".
		if (this.device != null && (AndroidUtils.isLocalDevice(this.device))) {
			this.device = null;
		}

		this.description = description;

		if ((headers != null) && (!headers.isEmpty())) {
			new ArrayList<String>(headers);
		}
		this.serviceName = AndroidUtils.isPlatformService(description) ? PlatformManager.peekInstance().getPackageName() : description.sid;
		this.metrics = AppLog.context();

	}

	public static interface ConnectionCallback<N> {

		public void onConnected(N client) throws org.apache.thrift.TException;

		public void onProgress(int percent);
	}

	/**
	 * No endpoint, retries allowed, timeout 0 and no settings.
	 */
	public synchronized N connect() throws org.apache.thrift.TException {
		return connectWithFailover(null, true, null, 0, null);
	}

	public synchronized String getEndpoint() {
		return endpointName;
	}

	public synchronized N getClient() {
		return client;
	}

	/**
	 * Acts only when the current transport is a CacheTransport: the client is then looked up in
	 * the shared cache by the transport's id, overwriting the client field, and a miss is counted
	 * as an error metric. For any other transport the field is returned as it is; that value is
	 * null when doConnectOnce calls this, which makes doConnectOnce build a new client.
	 */
	public final N getCachedClient() {
		if (transport instanceof CacheTransport) {
			AppLog.debug("Connection", "Returning a cache transport for " + description.sid, null);

			String id = ((CacheTransport) transport).id;
			client = (N) CacheTransport.cache.get(id);
			if (client == null) {
				AppLog.warn("Connection", "Unable to get client for TWpObjectCacheTransport: " + ((CacheTransport) transport).id, null);

				if (metricsEnabled) {

					AppLog.recordMetric(metrics, String.format("%s%s_%s", AppLog.errorTag, serviceName, endpointName),
							MetricType.COUNTER, 1);
				}
			}
		}
		return client;
	}

	public synchronized org.apache.thrift.TServiceClientFactory<T> getClientFactory() {
		return this.clientFactory;
	}

	/**
	 * Passes protocol as the endPoint argument and endPoint as the userSpecifiedEndpoint argument
	 * of connectWithFailover, in that order.
	 */
	public synchronized N connectVia(String protocol, String endPoint, int timeout) throws org.apache.thrift.TException {
		return connectWithFailover(protocol, true, endPoint, timeout, null);
	}

	public synchronized N connectWithRetries(int timeout) throws org.apache.thrift.TException {
		return connectWithFailover(null, true, null, timeout, null);
	}

	/**
	 * Records one attempt, then either a success count or one failure count for each excluded
	 * transport plus one for the last endpoint. The finally block sends a RECORD call in both
	 * cases. The excluded set is created for each call, so failover history does not carry over
	 * between calls.
	 */
	public final synchronized N connectWithFailover(String endPoint, boolean filterCapabilities, String userSpecifiedEndpoint, int timeout,
			ConnectionSettings props) throws org.apache.thrift.TException {
		org.apache.thrift.TException lastException = null;
		Set<String> excluded = new HashSet<String>();
		try {
			if (metricsEnabled) {

				AppLog.recordMetric(metrics, "CONNECTION_ATTEMPTS_" + serviceName, MetricType.COUNTER, 1);
			}

			N returnClient = connectAcrossTransports(endPoint, filterCapabilities, userSpecifiedEndpoint, timeout, props, excluded);
			if (metricsEnabled) {

				AppLog.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_SUCCESS_", serviceName, endpointName),
						MetricType.COUNTER, 1);
			}
			return returnClient;
		} catch (org.apache.thrift.TException e) {
			lastException = e;

			if (metricsEnabled) {

				for (String excludedTransportName : excluded) {
					AppLog.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceName, excludedTransportName),
							MetricType.COUNTER, 1);
				}

				AppLog.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceName, endpointName),
						MetricType.COUNTER, 1);
			}
			throw lastException;
		} finally {

			if (metricsEnabled) {
				AppLog.recordMetric(metrics, null, MetricType.RECORD, 0);
			}

		}

	}

	/**
	 * Returns the cached client if there is one. Otherwise it loops: a ServiceException counts an
	 * attempt on the current transport, and checkRetry throws once the limit is reached. A
	 * CodedException of type 2 or 1012, when no endPoint was fixed, excludes the current transport
	 * and tries again. Any other CodedException propagates.
	 */
	public synchronized N connectAcrossTransports(String endPoint, boolean filterCapabilities, String userSpecifiedEndpoint, int timeout,
			ConnectionSettings props, Set<String> excluded) throws org.apache.thrift.TException {
		if (client != null) {
			return client;
		}
		// Set before the loop so that a 501 handled in handleHttpError can swap the value for the
		// next pass.
		this.channel = userSpecifiedEndpoint;

		int attemptsPerChannel = 0;

		boolean connected = false;
		try {
			while (true) {
				AppLog.debug("Connection", "Connection Attempt #:" + attemptsPerChannel + ": Excluded transports :" + excluded, null);
				try {

					this.client = doConnectOnce(endPoint, channel, timeout, props, excluded);
					connected = true;
					return this.client;

				} catch (ServiceException e) {
					if (e.cause instanceof CodedException) {
						if (metricsEnabled) {

							CodedException coded = (CodedException) e.cause;

							AppLog.recordMetric(metrics, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", coded.getType(), serviceName,
									endpointName), MetricType.COUNTER, 1);
						}

					}
					// Example: with filterCapabilities true, the first ServiceException makes this
					// 1 and a retry follows; the second makes it 2, which checkRetry rejects. That
					// allows at most two attempts per transport, and with filterCapabilities false
					// there is only one.
					attemptsPerChannel++;
					checkRetry(filterCapabilities, attemptsPerChannel, e);

					// Closing clears client and transport, so the next doConnectOnce opens a fresh
					// transport.
					this.close();
					continue;
				} catch (CodedException e) {
					if (metricsEnabled) {

						int errorCode = e.getType();
						String error = e.getMessage();

						// A message that mentions SocketTimeoutException is counted under code
						// 1007 instead of its own type; this changes only the metric key.
						if (!AndroidUtils.isEmpty(error) && (error.contains("SocketTimeoutException"))) {
							errorCode = 1007;
						}

						AppLog.recordMetric(metrics, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", errorCode, serviceName,
								endpointName), MetricType.COUNTER, 1);
					}

					AppLog.warn("Connection", "Exception in connection. Exception code :" + e.getType() + "LogMetric :" + metricsEnabled, null);

					// Failover applies only when no endPoint was forced and a transport name is
					// known; excluded grows by one on each failover and is passed to
					// TransportManager on the next attempt.
					if (AndroidUtils.isEmpty(endPoint)
							&& ((e.getType() == 2) || (e.getType() == 1012))
							&& (this.endpointName != null)) {
						AppLog.info("Connection", "Excluded transport :" + this.endpointName, null);
						if (metricsEnabled) {
							AppLog.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", serviceName, this.endpointName),
									MetricType.COUNTER, 1);
						}

						excluded.add(this.endpointName);
						// the next transport starts with a fresh attempt count
						attemptsPerChannel = 0;
						this.close();
						continue;

					}

					throw e;
				}

			}
		} finally {

			// Leaves no open transport or stale client behind when an attempt fails or throws.
			if (!connected) {
				this.close();
			}
		}
	}

	/**
	 * Makes one attempt. It gets a transport from TransportManager and uses a cached client when
	 * that transport is a CacheTransport; otherwise it opens the transport and builds the client
	 * from the factory, timing the setup. Any exception goes first through translateException,
	 * then through handleConnectionError. Only if neither throws does it become a CodedException
	 * of type -1.
	 */
	public synchronized N doConnectOnce(String endPoint, String channel, int timeout, ConnectionSettings props, Set<String> excluded)
			throws org.apache.thrift.TException, ServiceException {
		AppLog.debug(
				"Connection",
				"doConnectOnce, device=" + AndroidUtils.describe(device) + ", service=" + description + ", protocol=" + channel
						+ ", channel=" + endPoint + "; excluded=" + excluded, null);
		org.apache.thrift.protocol.TProtocol protocol = null;
		try {
			// openTransport also updates endpointName, which the metric keys below use.
			this.transport = openTransport(createConnectParams(endPoint, props), channel, timeout, excluded);

			// Throws code 1, which the catch below hands to translateException; there it is
			// rethrown as code 1 with this exception as its cause.
			if (this.transport == null) {
				throw new CodedException(1);
			}
			// Non-null only for a CacheTransport whose id is in the cache; in that case the
			// transport is not opened here.
			this.client = getCachedClient();
			if (this.client == null) {

				if (metricsEnabled) {

					AppLog.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceName, endpointName),
							MetricType.START_TIMER, 0);
				}

				this.transport.open();

				// An HTTP transport builds the client from its own protocol rather than from
				// AndroidUtils.getProtocol.
				if (this.transport instanceof HttpTransport) {
					HttpTransport httpTransport = (HttpTransport) this.transport;
					this.client = (N) getClientFactory().getClient(httpTransport.getProtocol());
					org.apache.thrift.transport.TTransport underTrans = httpTransport.associatedTransport;
					protocol = (underTrans != null) ? httpTransport.createProtocol(underTrans) : null;
					if (protocol != null) {
						getClientFactory().getClient(protocol);
					}
				} else {
					this.client = (N) getClientFactory().getClient(AndroidUtils.getProtocol(this.transport));
				}

				if (metricsEnabled) {

					AppLog.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceName, endpointName),
							MetricType.STOP_TIMER, 0);
				}
			}
		} catch (Exception e) {

			AppLog.debug("Connection", "Exception in connection:" + e.getMessage(), e);
			if (metricsEnabled) {

				// REMOVE_TIMER is sent in place of the STOP_TIMER used on the success path.
				AppLog.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceName, endpointName),
						MetricType.REMOVE_TIMER, 0);
			}

			translateException(e);
			// Acts only on an HttpTransport; for any other transport it returns, and the generic
			// code -1 below is thrown.
			handleConnectionError(this.transport, channel, e);

			throw new CodedException(-1, "Unknown error: " + e.getClass().toString() + ":" + e.getMessage());
		}

		if (this.client == null) {
			throw new CodedException(-1, "Connection client is null");
		}
		return this.client;
	}

	/**
	 * Throws code -1 with the ServiceException's cause when retries are off or two attempts have
	 * been made on the current transport; otherwise returns normally to allow another try.
	 */
	public final void checkRetry(boolean filterCapabilities, int attemptsPerChannel, ServiceException e) throws CodedException {
		AppLog.debug("Connection",
				"Attempts per channel :" + attemptsPerChannel + ": channel :" + this.endpointName + ": should Retry :" + filterCapabilities,
				null);

		boolean performRetry = filterCapabilities && (attemptsPerChannel < 2);
		if (!performRetry) {
			throw new CodedException(-1, e.cause);
		}
	}

	/**
	 * Bundles what TransportManager needs for one transport lookup.
	 */
	public static final class ConnectParams {
		public final Device device;
		public final ServiceDescription description;
		public final String channel;
		public final ConnectionSettings settings;

		public ConnectParams(Device device, ServiceDescription description, String value, ConnectionSettings props) {
			this.device = device;
			this.description = description;
			this.channel = value;
			this.settings = props;
		}

	}

	/**
	 * Platform services never get connection settings: props is dropped before the params are
	 * built.
	 */
	public synchronized ConnectParams createConnectParams(String value, ConnectionSettings props) {
		if (AndroidUtils.isPlatformService(description)) {
			props = null;
		}
		return new ConnectParams(device, description, value, props);
	}

	/**
	 * Reads the HTTP status from an HttpTransport after a failure. With no status (-1), a
	 * CodedException of non-zero type is rethrown as it is, and anything else is wrapped as -1. A
	 * status is mapped by HttpTransport.exceptionFor; if handleHttpError allows a retry, that
	 * exception is wrapped in a ServiceException, which connectAcrossTransports treats as
	 * retryable. For other transports the method returns without throwing.
	 */
	public void handleConnectionError(org.apache.thrift.transport.TTransport tr, String channel, Exception e) throws org.apache.thrift.TException, ServiceException {
		if (tr instanceof HttpTransport) {
			HttpTransport httpTransport = (HttpTransport) tr;
			int errorCode = -1;
			try {

				// If readResponse throws, the status stays -1.
				httpTransport.readResponse();
				errorCode = httpTransport.responseCode;
				AppLog.debug("Connection", "Error code obtained from response :" + errorCode, null);
			} catch (org.apache.thrift.transport.TTransportException e1) {
				AppLog.warn("Connection", "ErrorType: " + e1.getType() + " " + e1, null);
			}
			if (errorCode == -1) {
				AppLog.error(
						"Connection",
						"Could not get response code for connection failure to :" + description + ": on device :"
								+ AndroidUtils.describe(device), null);
			}

			if (errorCode == -1) {
				// A CodedException of type 0 is wrapped as -1 instead of being rethrown.
				if ((e instanceof CodedException) && ((CodedException) e).getType() != 0) {
					throw (CodedException) e;
				}
				throw new CodedException(-1, e);
			}

			CodedException exception = HttpTransport.exceptionFor(errorCode);
			boolean performRetry = handleHttpError(httpTransport, channel, errorCode);

			AppLog.debug("Connection", "Error code obtained from response=" + errorCode + ", performRetry=" + performRetry, null);
			if (performRetry) {
				throw new ServiceException("Connection retry is possible", exception);
			}
			throw exception;
		}
	}

	/**
	 * Stores the chosen transport's channel id in endpointName even when the returned transport is
	 * null.
	 */
	public final org.apache.thrift.transport.TTransport openTransport(ConnectParams cp, String channel, int timeout, Set<String> excluded) {
		TransportManager.TransportResult result = TransportManager.Holder.INSTANCE.getTransport(cp.device, cp.description,
				cp.channel, channel, timeout, cp.settings, excluded, TransportManager.ApiLevel.API_LEVEL1);
		endpointName = result.channelId;
		return result.transport;
	}

	/**
	 * Returns normally when no rule matches. The checks run in order: code 1, message substrings,
	 * then org.apache.thrift.transport.TTransportException on a local or remote device.
	 */
	public void translateException(Exception e) throws CodedException {
		boolean noRoute = (e instanceof CodedException) && (((CodedException) e).getType() == 1);
		if (noRoute) {
			AppLog.warn("Connection",
					"No route to service :" + description + ": on device :" + AndroidUtils.describe(device), null);
			throw new CodedException(1, e);
		}

		String message = e.getMessage();
		boolean deviceUnreachable = false;
		if (message != null) {
			// Example: a message containing ECONNREFUSED marks the device unreachable and produces
			// code 2, which connectAcrossTransports may answer by excluding the transport.
			for (String code : RECOVERABLE_ERRORS) {
				if (message.contains(code)) {
					AppLog.warn("Connection",
							"Could not reach service." + description + "On device :" + AndroidUtils.describe(device) + ". Error code :" + code,
							null);
					AppLog.debug("Connection", "Message :" + message, null);
					deviceUnreachable = true;

					if (metricsEnabled) {

						AppLog.recordMetric(metrics, String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", code, serviceName,
								endpointName), MetricType.COUNTER, 1);
					}

					break;
				}
			}
		}
		if (deviceUnreachable) {

			AndroidUtils.markDevicesUnreachable(Arrays.asList(new Device[] { device }));
			AppLog.debug("Connection", "Return ERROR_DEVICE_UNREACHABLE", null);

			throw new CodedException(2, e);
		}

		// For a local target (null or local device) with a transport exception, the result is 1006
		// when a platform service refused the connection and 1011 otherwise.
		boolean serviceUnreachable = ((this.device == null) || (AndroidUtils.isLocalDevice(this.device)))
				&& (e instanceof org.apache.thrift.transport.TTransportException);

		if (serviceUnreachable) {
			message = e.getMessage();
			boolean serviceInactive = (AndroidUtils.isPlatformService(this.description))
					&& (((this.device == null) || (AndroidUtils.isLocalDevice(this.device))) && (message != null))
					&& (message.contains("Connection refused"));

			if (serviceInactive) {
				throw new CodedException(1006, e);
			}
			throw new CodedException(1011, e);
		}

		// On a remote device only org.apache.thrift.transport.TTransportException codes 1 and 3 map to 1012; others fall through.
		boolean deviceCapabilitiesMismatch = (this.device != null) && (!AndroidUtils.isLocalDevice(this.device))
				&& (e instanceof org.apache.thrift.transport.TTransportException);
		if (deviceCapabilitiesMismatch) {
			boolean channelMismatch = ((org.apache.thrift.transport.TTransportException) e).getType() == 1;

			if ((channelMismatch) || (((org.apache.thrift.transport.TTransportException) e).getType() == 3)) {
				throw new CodedException(1012, e);
			}

		}

	}

	/**
	 * Decides whether handleConnectionError may ask for a retry. On 401 it reports the device to
	 * TransportFactory, when that is available, and retries. On 501 it switches channel to the
	 * first supported protocol in the response header that differs from the current one. On 505 it
	 * retries only if ServiceReachability succeeds. Any other code gives false.
	 */
	public synchronized boolean handleHttpError(HttpTransport httpTransport, String channel, int errorCode) {
		boolean performRetry = false;
		switch (errorCode) {
		case 401:
			AppLog.info("Connection", "Unable to authenticate with other device, clearing tokens and retrying (once).", null);

			// With no target device there is nothing to report, so no retry is made.
			if (this.device == null) {
				return performRetry;
			}
			Device dev = this.device;
			if (PlatformManager.peekInstance().isAvailable(TransportFactory.class)) {
				TransportFactory manager = PlatformManager.peekInstance().getInterface(TransportFactory.class);
				manager.reportError(dev.uuid);
			}

			performRetry = true;
			break;

		case 501:
			// Example: a header value of "a, b" with the current channel a and both values
			// supported gives nextChannel b after trimming; if only a is supported, nextChannel
			// stays null and no retry is made.
			Map hdr = httpTransport.responseHeaders;
			String value = hdr == null ? null : (String) hdr.get("x-amzn-avail-prots");

			AppLog.info("Connection", "supported headers :" + value, null);

			String nextChannel = null;
			if (!AndroidUtils.isEmpty(value)) {
				String[] nextChannels = value.split(",");
				for (String next : nextChannels) {
					next = next.trim();
					if (AndroidUtils.isSupportedChannel(next)) {
						if (!next.equals(this.channel)) {
							nextChannel = next;
							break;
						}
					}
				}
			}

			if (AndroidUtils.isEmpty(nextChannel)) {
				return performRetry;
			}

			AppLog.info("Connection", "Specified protocol " + channel
					+ " is not supported, attempting connection again with new protocol: " + nextChannel, null);

			// The new protocol takes effect when connectAcrossTransports next passes this field to
			// doConnectOnce.
			this.channel = nextChannel;
			performRetry = true;
			break;

		case 505:
			if (this.device != null) {
				AppLog.info("Connection",
						"Service requires symmetric discovery but the local device is unknown on destination device", null);
				// Sends this device's services to the target; a retry is allowed only if that
				// exchange succeeds.
				performRetry = ServiceReachability.checkServiceAvailable(device, getEndpoint());
			}
			// falls through: the code is logged as unrecognized as well

		default:
			AppLog.debug("Connection", "Error code is not recognized, code=" + errorCode, null);
		}

		return performRetry;
	}

	/**
	 * With no transport, only the client is cleared. A failed flush is logged, and the transport
	 * is still closed and dropped.
	 */
	synchronized public void close() {
		AppLog.debug("Connection", "calling Connection.close for device() " + AndroidUtils.describe(device), null);
		if (this.transport != null) {
			try {
				this.transport.flush();
			} catch (org.apache.thrift.transport.TTransportException e) {
				AppLog.debug("Connection", "flush on close failed: " + e, null);
			}
			this.transport.close();
			this.transport = null;
		}
		this.client = null;
	}

}
