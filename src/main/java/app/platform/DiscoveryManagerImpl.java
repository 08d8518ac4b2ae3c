/*
 * Bridges discovery callbacks from the platform lifecycle to endpoint listeners. When the platform
 * becomes ready, it builds and starts a callback server holding a ServiceDiscoveryCallback; when
 * the platform goes away, it disposes that server and drops all listener state. Discovered
 * services arrive as Callback records, and getServiceEndpoints turns them into ServiceEndpoint
 * objects, first checking with the auth daemon for services that need authenticated external
 * encryption. Listener state lives in three collections: per-listener filters, records of pending
 * refreshes, and refresh states. The listenerRecords monitor guards the records and the states,
 * and the listenerFilters monitor guards the filters.
 */
package app.platform;

import android.text.TextUtils;

import app.device.rpc.Callback;
import app.device.rpc.ChannelInfo;
import app.device.rpc.Device;
import app.device.rpc.EncryptionMode;
import app.device.rpc.FilterService;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.RegistrarClient;
import app.device.rpc.ServiceClient;
import app.device.rpc.ServiceDescription;
import app.service.core.CallbackService;
import app.service.core.CalbeDorServer;
import app.support.AppLog;
import app.support.ServiceConnector;
import app.util.AndroidUtils;
import com.amazon.whisperlink.security.service.AuthDaemonInternal;
import com.amazon.whisperplay.ServiceEndpoint;
import endpoint.json.ServiceEndpointImpl;
import calbedor.discovery.DiscoveryCallbacks;
import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DiscoveryManagerImpl implements DiscoveryCallbacks {
    /**
     * Fixed description that removeAllListeners uses to open its filter service connection; being
     * static, it is shared by every instance.
     */
    public static ServiceDescription endpointDescription = new ServiceDescription("amzn.endpoint", null, 3, 0, 0, (short) 1);
    /**
     * Lifecycle owner; onPlatformReady reads its state and may call back into it.
     */
    public final CalbeDorLifecycleManager platform;
    /**
     * Holds the auth daemon's description once getAuthDaemonConnection has found it, so later
     * calls skip the registrar lookup; a lookup that finds nothing leaves it null, so the next
     * call queries again.
     */
    public ServiceDescription registrarDescription = null;
    /**
     * Server hosting registrarCallback: assigned by startRegistrar, disposed by onPlatformNotReady
     * and stopped by stopRegistrar.
     */
    public CalbeDorServer registrar;
    /**
     * Created once and reused whenever startRegistrar builds a new server; its callback is the one
     * passed when removing filters.
     */
    public ServiceDiscoveryCallback registrarCallback;
    /**
     * Filter registered for each listener; removeAllListeners removes every entry from the filter
     * service before clearing the map.
     */
    public ConcurrentMap<EndpointListener, Map<String, String>> listenerFilters = new ConcurrentHashMap<>();
    /**
     * Listeners waiting for a refresh on a filter; guarded by its own monitor together with
     * refreshStates.
     */
    public List<ListenerRecord> listenerRecords = new ArrayList<>();
    /**
     * Refresh progress per listener; completeRefresh acts only on listeners in REFRESH_STARTED.
     */
    public ConcurrentMap<EndpointListener, RefreshState> refreshStates = new ConcurrentHashMap<>();

    /**
     * Pairs a listener with the filter its refresh was started for; completeRefresh matches
     * records by filter equality.
     */
    public static class ListenerRecord {
        public Map<String, String> filter;
        public EndpointListener listener;
    }

    /**
     * Refresh progress of a listener; within this class, the only transition made is
     * REFRESH_STARTED to REFRESH_COMPLETE.
     */
    public enum RefreshState {
        REFRESH_STARTED,
        REFRESH_COMPLETE,
        REFRESH_CONTINUOUSLY
    }

    public DiscoveryManagerImpl(CalbeDorLifecycleManager wpPlatformsApi) {
        this.platform = wpPlatformsApi;
    }

    /**
     * Reuses an existing callback, so repeated calls keep one callback identity; the new server is
     * only built here, and startRegistrarCallback starts it.
     */
    public final synchronized void startRegistrar() {
        if (this.registrarCallback == null) {
            this.registrarCallback = new ServiceDiscoveryCallback(this);
        }
        this.registrar = AndroidUtils.createServer("DiscoveryManagerImpl", new CallbackService[]{this.registrarCallback}, 10);
    }

    /**
     * Returns an unconnected connector to the auth daemon on the local device; the caller connects
     * and closes it. The daemon's description is found by scanning the registrar's local services
     * and is then cached.
     */
    public ServiceConnector<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> getAuthDaemonConnection() throws TException {
        if (this.registrarDescription == null) {
            ServiceDescription authDescription = null;
            ServiceConnector<DescriptionBuilder, RegistrarClient> connection = null;
            try {
                // The registrar connector is closed in finally whether the lookup succeeds or
                // throws.
                connection = AndroidUtils.getConnector();
                List<ServiceDescription> services = connection.getClient().getLocalRegisteredServices();
                if (services != null) {
                    for (ServiceDescription sd : services) {
                        if ("amzn.auth.in".equals(sd.sid)) {
                            authDescription = sd;
                            break;
                        }
                    }
                }
            } catch (TException e) {
                // The cache stays unset here, so a later call retries the lookup.
                throw new TException("Failed to connect to registrar to get AuthDaemonInternal description.", e);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
            // Storing null is the same as leaving the cache unset, so a miss is retried on the
            // next call.
            this.registrarDescription = authDescription;
        }
        // Reached both from the cache and after a lookup; a miss becomes an exception instead of a
        // connector with no description.
        if (this.registrarDescription == null) {
            throw new TException("Unable to get AuthDaemonInternal description from registrar.");
        }
        return new ServiceConnector<>(AndroidUtils.getLocalDevice(false), this.registrarDescription, new AuthDaemonInternal.Client.Factory());
    }

    /**
     * Tears down on platform loss: the server is disposed, and listener state is dropped locally
     * without the filter service being told, unlike removeAllListeners.
     */
    public synchronized void onPlatformNotReady() {
        AppLog.debug("DiscoveryManagerImpl", "onPlatformNotReady", null);
        if (this.registrar != null) {
            this.registrar.dispose();
        }
        // The two locks are taken one after the other, not nested, in the same order as in
        // removeAllListeners.
        synchronized (this.listenerRecords) {
            this.refreshStates.clear();
            this.listenerRecords.clear();
        }
        synchronized (this.listenerFilters) {
            this.listenerFilters.clear();
        }
    }

    /**
     * If the lifecycle manager is already STARTED, it is told at once that discovery is ready;
     * otherwise a new server is built and then started, in that order because
     * startRegistrarCallback reads registrar.
     */
    public synchronized void onPlatformReady() {
        AppLog.debug("DiscoveryManagerImpl", "onPlatformReady", null);
        if (this.platform.state == CalbeDorLifecycleManager.State.STARTED) {
            AppLog.debug("DiscoveryManagerImpl", "onPlatformReady: wp was ready", null);
            this.platform.onServiceDiscoveryReady();
        } else {
            AppLog.debug("DiscoveryManagerImpl", "onPlatformReady: create and start up callback handler", null);
            startRegistrar();
            startRegistrarCallback();
        }
    }

    /**
     * Drops pending refreshes without calling onStopped. If any filters exist, it removes each one
     * from the filter service over a single connection. A failure on one filter is logged and the
     * loop goes on, and the local map is cleared even when no connection could be made.
     */
    public final void removeAllListeners() {
        synchronized (this.listenerRecords) {
            this.refreshStates.clear();
            this.listenerRecords.clear();
        }
        synchronized (this.listenerFilters) {
            if (this.listenerFilters.isEmpty()) {
                return;
            }
            ServiceConnector<FilterService, ServiceClient> connection = null;
            try {
                connection = new ServiceConnector<>(endpointDescription, new ServiceClient.ClientFactory());
                connection.connect();
            } catch (TException e) {
                // a connection that failed to connect is dropped without closing
                connection = null;
                AppLog.error("DiscoveryManagerImpl", "Exception when getting registrar connection:", e);
            }
            if (connection != null) {
                try {
                    for (EndpointListener listener : this.listenerFilters.keySet()) {
                        try {
                            // Needs registrarCallback to be set, meaning startRegistrar has run at
                            // least once.
                            connection.getClient().removeServiceFilter(this.listenerFilters.get(listener), this.registrarCallback.callback);

                            AppLog.debug("DiscoveryManagerImpl", String.format("removeAllDiscoveryListeners: removed listener %s, callback:%s", listener, this.registrarCallback.callback), null);
                        } catch (TException e) {
                            AppLog.error("DiscoveryManagerImpl", "Exception when removing service filter:", e);
                        }
                    }
                } finally {
                    connection.close();
                }
            }
            // Runs whether or not the remote removals succeeded.
            this.listenerFilters.clear();
        }
    }

    /**
     * Listeners are removed first, while the server still exists; stopping the server does not
     * clear the registrar field, so the same object stays referenced.
     */
    public synchronized void reset() {
        removeAllListeners();
        stopRegistrar();
    }

    /**
     * Requires registrar to be set; a start failure is logged and swallowed, leaving the server
     * unstarted so a later call can try again.
     */
    public final synchronized void startRegistrarCallback() {
        if (!this.registrar.started) {
            try {
                this.registrar.start();
            } catch (TException e) {
                AppLog.error("DiscoveryManagerImpl", "exception when starting registrar callback", e);
            }
        }
    }

    public final synchronized void stopRegistrar() {
        if (this.registrar != null) {
            this.registrar.stopDefault();
        }
    }

    /**
     * Only records that match the filter and are in REFRESH_STARTED move to REFRESH_COMPLETE; they
     * are removed and their listeners notified. Other filters and continuous refreshes go on.
     */
    public void completeRefresh(Map<String, String> filter) {
        // Listeners are collected under the lock but notified after it is released, so onStopped
        // runs without listenerRecords held.
        ArrayList<EndpointListener> finished = new ArrayList<>();
        synchronized (this.listenerRecords) {
            Iterator<ListenerRecord> iter = this.listenerRecords.iterator();
            while (iter.hasNext()) {
                ListenerRecord record = iter.next();
                // Example: given records (A, f1, STARTED), (B, f1, CONTINUOUSLY) and (C, f2,
                // STARTED), a call with f1 removes and notifies only A.
                if (record.filter.equals(filter) && RefreshState.REFRESH_STARTED == this.refreshStates.get(record.listener)) {
                    this.refreshStates.put(record.listener, RefreshState.REFRESH_COMPLETE);
                    finished.add(record.listener);
                    iter.remove();
                }
            }
        }
        Iterator<EndpointListener> it = finished.iterator();
        while (it.hasNext()) {
            it.next().onStopped();
        }
    }

    /**
     * Builds one endpoint per callback. A service needing authenticated external encryption is
     * left out when the auth daemon has no key data for its device or when talking to the daemon
     * throws a TException. A fresh auth connection is opened and closed for each such callback.
     */
    public final List<ServiceEndpoint> getServiceEndpoints(List<Callback> callbacks) {
        List<ServiceEndpoint> endpointList = new ArrayList<>();
        for (Callback callback : callbacks) {
            if (AndroidUtils.hasFlag(callback.description.security, EncryptionMode.authenticatedExternalEncryption)) {
                ServiceConnector<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> connection = null;
                try {
                    connection = getAuthDaemonConnection();
                    AuthDaemonInternal.Iface authDaemonInternalClient = (AuthDaemonInternal.Iface) connection.connect();
                    // Empty key data means there is no certificate for the device, so the service
                    // is skipped.
                    if (authDaemonInternalClient.getKeyDataFor(callback.device.uuid).isEmpty()) {
                        AppLog.warn("DiscoveryManagerImpl", String.format("Ignoring service %s hosted on %s because no certificate", callback.description.sid, AndroidUtils.describe(callback.device)), null);
                    } else {
                        String tcommDeviceSerial = AndroidUtils.getTcommDeviceSerial(callback.device);
                        // If the device record carries no serial, the serial and device type are
                        // fetched from the auth daemon and passed as extras; toServiceEndpoint
                        // applies extras last, so these override the type it derived itself.
                        if (tcommDeviceSerial == null) {
                            Map<String, String> callbackExtras = new HashMap<>();
                            callbackExtras.put("tcommDeviceSerial", authDaemonInternalClient.getDeviceSerialNumberFor(callback.device.uuid));
                            callbackExtras.put("deviceAmazonType", authDaemonInternalClient.getDeviceTypeFor(callback.device.uuid));
                            endpointList.add(toServiceEndpoint(callback, callbackExtras));
                        } else {
                            endpointList.add(toServiceEndpoint(callback, null));
                        }
                    }
                } catch (TException e) {
                    AppLog.error("DiscoveryManagerImpl", "Failure when communicating with AuthDaemonInternal service in core", e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            } else {
                endpointList.add(toServiceEndpoint(callback, null));
            }
        }
        return endpointList;
    }

    /**
     * Copies device and service fields into a builder and fills extras with derived values.
     * Entries from the extras argument are applied last and win on key clashes, but null or empty
     * keys and null values are skipped.
     */
    public final ServiceEndpoint toServiceEndpoint(Callback callback, Map<String, String> extras) {
        String visibility;
        ServiceEndpointImpl.EndpointBuilder builder = new ServiceEndpointImpl.EndpointBuilder();
        Device device = callback.device;
        builder.uuid = device.uuid;
        builder.extras.put("deviceFriendlyName", device.friendlyName);
        builder.extras.put("deviceAmazonType", AndroidUtils.getDeviceAmazonType(device));
        String tcommDeviceSerial = AndroidUtils.getTcommDeviceSerial(device);
        if (tcommDeviceSerial != null) {
            builder.extras.put("tcommDeviceSerial", tcommDeviceSerial);
        }
        // Maps the account comparison to a label: 0 gives OTHER, 100 GUEST, 1000 HOUSEHOLD and
        // 1337 ACCOUNT; any other result adds no ACCOUNT_INFO entry.
        int accountType = AndroidUtils.compareAccounts(device, AndroidUtils.getLocalDevice(false));
        if (accountType != 0) {
            if (accountType != 100) {
                if (accountType != 1000) {
                    if (accountType != 1337) {
                        visibility = null;
                    } else {
                        visibility = "ACCOUNT";
                    }
                } else {
                    visibility = "HOUSEHOLD";
                }
            } else {
                visibility = "GUEST";
            }
        } else {
            visibility = "OTHER";
        }
        if (visibility != null) {
            builder.extras.put("ACCOUNT_INFO", visibility);
        }
        ServiceDescription serviceDescription = callback.description;
        builder.serviceId = serviceDescription.sid;
        builder.serviceName = serviceDescription.friendlyName;
        builder.accessLevel = serviceDescription.accessLevel;
        builder.security = serviceDescription.security;
        builder.flags = serviceDescription.flags;
        builder.version = serviceDescription.version;
        builder.extras.put("appData", serviceDescription.appData);
        List<String> types = callback.channels;
        // Channel ids are joined with commas, so [inet, local] becomes "inet,local"; a null or
        // empty list stores null.
        builder.extras.put("DISCOVERED_CHANNEL_IDS", (types == null || types.isEmpty()) ? null : TextUtils.join(",", types));
        // The IPv4 address is added only when the service was seen on inet and the device also has
        // an inet route.
        if (types != null && types.contains("inet")) {
            Map<String, ChannelInfo> channelMap = callback.device.routes;
            if (channelMap.containsKey("inet")) {
                builder.extras.put("IPv4Address", channelMap.get("inet").ipv4);
            }
        }
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (!(key == null || key.isEmpty() || extras.get(key) == null)) {
                    builder.extras.put(key, extras.get(key));
                }
            }
        }
        return new ServiceEndpointImpl(builder);
    }
}
