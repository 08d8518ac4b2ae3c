/*
 * Keeps the local registry of services and callbacks, answers remote registrar calls about devices
 * and services, and passes discovery work to a DiscoveryManager built in the constructor. Services
 * and callbacks become reachable once storeRecord puts a ServiceRecord in serviceRecords.
 * getInternalChannel later reads that record to open a transport, and deregistration removes it
 * and tells ConnectivityEvent listeners. startAndWait blocks on a declared service's monitor until
 * registerService stores its record and calls notifyAll. Listener callbacks are kept in
 * callbackCache and fired through notifyListeners or notifyListenersForDevice. reset must run
 * before announceDiscovery does anything, because announcing only happens while started is true.
 */
package app.discovery;

import app.device.CacheTransport;
import app.device.HttpTransport;
import app.device.ChannelManager;
import app.device.TransportFactory;
import app.device.TransportManager;
import app.device.rpc.CallbackData;
import app.device.rpc.ConnectivityEvent;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.DescriptionFilter;
import app.device.rpc.Device;
import app.device.rpc.DeviceServices;
import app.device.rpc.EncryptionMode;
import app.device.rpc.RequestHandler;
import app.device.rpc.SearchResult;
import app.device.rpc.ServiceDescription;
import app.device.rpc.ServiceMessages;
import app.device.rpc.Visibility;
import e.e.a.f.verifier.DeviceVerifiers;
import app.platform.PlatformManager;
import app.platform.registrar.PlatformCoreManager;
import app.service.core.CalbeDorServer;
import app.support.AppLog;
import app.support.ServiceConnector;
import app.support.ThreadUtils;
import app.support.TokenMessage;
import app.util.AndroidUtils;
import util.text.StringFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RegistrarService extends app.platform.registrar.RegistrarService implements DescriptionBuilder {

    /**
     * Channels treated as trusted by shouldNotify; filled with "inet" and "cloud" in the static
     * block.
     */
    public static final Set<String> trustedChannels = new HashSet<String>();
    /**
     * Serves two roles: the monitor that nextCallbackId locks on, and the object handed to
     * callbackCache.add with each new listener.
     */
    public static ConnectivityEvent.Client.Factory callbackIdLock =
            new ConnectivityEvent.Client.Factory();
    /**
     * Source of callback ids; read and incremented only inside nextCallbackId's lock, so each id
     * is handed out once.
     */
    public static volatile long callbackCounter = 0L;
    /**
     * Returned as-is by buildDescription.
     */
    public static ServiceDescription selfDescription = AndroidUtils.getRegistrarDescription();
    /**
     * Base copied into each callback description by registerCallback: access level ALL and version
     * 1 until the caller's values overwrite them.
     */
    public static ServiceDescription callbackTemplate;
    /**
     * Goes up by one each time searchWithLevel sees a local device different from the one seen on
     * the previous call.
     */
    public int sessionCounter;
    public Device lastDevice;
    /**
     * Cleared through reset() in close.
     */
    public ChangeSet serviceStore;
    /**
     * Device and service store used for lookups, visibility checks and local service lists.
     */
    public DiscoveryStore deviceRegistry;
    /**
     * Services declared ahead of time, keyed by sid; registerService and startAndWait treat these
     * differently from ad hoc registrations.
     */
    public Map<String, DescribedDiscoverable> externalServices;
    public Map<String, Discoverable> localServices;
    /**
     * Reserved sids: registerService rejects them and deregisterService ignores them.
     */
    public Map<String, ServiceDescription> systemServices;
    /**
     * Descriptions registered without a declared entry; getServicesByDevice appends them when the
     * local device is asked for.
     */
    public Map<String, ServiceDescription> registeredDescriptions;
    /**
     * One record per running service or callback, keyed by sid; its presence is what startAndWait
     * waits for.
     */
    public Map<String, ServiceRecord> serviceRecords;
    public EndpointDiscoveryService listenerBridge;
    public DiscoveryManager discoveryManager;
    public CallbackConnectionCache callbackCache;
    /**
     * Sids whose launch is in progress; it is a plain HashSet, so every access locks on the set
     * itself.
     */
    public Set<String> startingServices;
    /**
     * Set by reset and cleared by close; announceDiscovery does nothing while it is false.
     */
    public boolean started;

    static {
        // Filled once per class load so registerCallback can copy it instead of setting defaults
        // each time.
        callbackTemplate = new ServiceDescription();
        callbackTemplate.accessLevel = Visibility.ALL.value;
        callbackTemplate.version = 1;
        trustedChannels.add("inet");
        trustedChannels.add("cloud");
    }

    public RegistrarService() {
        this.serviceStore = new ChangeSet();
        this.deviceRegistry = new DiscoveryStore();
        this.externalServices = new ConcurrentHashMap<String, DescribedDiscoverable>();
        this.localServices = new ConcurrentHashMap<String, Discoverable>();
        this.systemServices = new ConcurrentHashMap<String, ServiceDescription>();
        this.registeredDescriptions = new ConcurrentHashMap<String, ServiceDescription>();
        this.serviceRecords = new ConcurrentHashMap<String, ServiceRecord>();
        this.startingServices = new HashSet<String>();
        // Built first because the listener bridge and then the discovery manager both receive it,
        // and the bridge is itself passed to the manager.
        this.callbackCache = new CallbackConnectionCache(new Class[]{ConnectivityEvent.class, ServiceMessages.class});
        this.listenerBridge = new EndpointDiscoveryService(this, this.callbackCache);

        this.discoveryManager = new DiscoveryManager(this, this.listenerBridge);

        this.started = false;
        this.sessionCounter = 0;
        this.lastDevice = null;
    }

    @Override
    public synchronized void initialize() {

    }

    @Override
    public synchronized void reset() {
        this.started = true;
        this.discoveryManager.startExplorers();
    }

    @Override
    public org.apache.thrift.TProcessor getProcessor() {
        // Each call returns a new handler that routes incoming requests to this instance.
        return new RequestHandler<>(this);
    }

    @Override
    public Class<?>[] getCallbackInterfaces() {
        // Same two interfaces the callback cache is built with.
        return new Class[]{ConnectivityEvent.class, ServiceMessages.class};
    }

    @Override
    public SearchResult getConnectionInfo(String sid) throws org.apache.thrift.TException {
        return this.searchWithLevel(sid, TransportManager.ApiLevel.API_LEVEL1);
    }

    @Override
    public SearchResult getConnectionInfo2(String sid) throws org.apache.thrift.TException {
        return this.searchWithLevel(sid, TransportManager.ApiLevel.API_LEVEL2);
    }

    /**
     * Sets sessionId from sessionCounter. The first call sees lastDevice null and leaves it at 0.
     * If a later call finds a local device not equal to the previous one, the counter goes to 1
     * before it is read. Level 1 looks up the registry and needs the device to be visible. Level 2
     * asks the merger inside the discovery manager. Both throw TException when nothing is found.
     */
    public final SearchResult searchWithLevel(String sid, TransportManager.ApiLevel level) throws org.apache.thrift.TException {

        SearchResult result = new SearchResult();
        Device localDevice = AndroidUtils.getLocalDevice(true);
        if (this.lastDevice != null && !this.lastDevice.equals(localDevice)) {
            ++this.sessionCounter;
        }
        this.lastDevice = localDevice;

        result.sessionId = this.sessionCounter;
        result.flags[0] = true;
        result.defaultDevice = localDevice;

        Device targetDevice = null;

        switch (level) {
            case API_LEVEL1:
                targetDevice = getDevice(sid);
                break;
            case API_LEVEL2:
                targetDevice = this.discoveryManager.merger.merges.getDevice(sid);
                if (targetDevice == null) {
                    throw new org.apache.thrift.TException("No device in DM2 with uuid=" + sid);
                }
                break;
        }

        result.device = targetDevice;
        result.localHash = this.deviceRegistry.getLocalHash();
        return result;
    }

    @Override
    public Device getDevice(String uuid) throws org.apache.thrift.TException {
        // The true flag is passed through to the visibility lookup; a null answer becomes a
        // TException rather than a null return.
        Device device = this.deviceRegistry.getDeviceIfVisible(uuid, true);
        if (device == null) {
            throw new org.apache.thrift.TException("No device found with the input uuid=" + uuid);
        }
        return device;
    }

    @Override
    public synchronized void close() {
        AppLog.info("RegistrarService", "Stopping Register Service", null);
        // Clears started first, so a concurrent announceDiscovery that gets the lock afterwards
        // does nothing.
        this.started = false;
        this.serviceRecords.clear();
        this.serviceStore.reset();
        this.callbackCache.clear();
    }

    @Override
    public ServiceDescription registerService(ServiceDescription desc, List<String> channels) throws org.apache.thrift.TException {

        if (desc == null) {
            throw new org.apache.thrift.TException("Cannot register null service description");
        }

        if (systemServices.containsKey(desc.sid)) {
            throw new org.apache.thrift.TException("Cannot register taken system service names. Service name :" + desc.sid);
        }

        if (AndroidUtils.isCallback(desc)) {
            throw new org.apache.thrift.TException("Cannot register service with callback name. Service name :" + desc.sid);
        }

        // Only unencrypted services that are hidden, open to all or local may skip the security check
        if (!(desc.security == EncryptionMode.noEncryption.value && (desc.accessLevel == Visibility.HIDDEN.value ||
                desc.accessLevel == Visibility.ALL.value || desc.accessLevel == Visibility.LOCAL.value))) {
            // Any service outside the exempt cases needs a TransportFactory on the platform;
            // without one, registration fails.
            if (!PlatformManager.peekInstance().isAvailable(TransportFactory.class)) {
                throw new org.apache.thrift.TException("Security not supported, cannot register service requiring Security");
            }
        }

        if (this.externalServices.containsKey(desc.sid)) {

            DescribedDiscoverable disc = this.externalServices.get(desc.sid);
            String appId = this.getCallerAppId();
            // A null caller id never matches, so the call is refused.
            boolean appIdsMatch = appId != null && appId.equals(disc.getName());
            if (!appIdsMatch) {
                throw new org.apache.thrift.TException("Can't register service, caller registering the service is different from the service parsed from calbedor.xml");
            }

            desc = disc.getDescription();
            this.storeRecord(channels, desc, disc.getName());
            // startAndWait waits on this same object; notifyAll must hold its monitor, and it runs
            // after storeRecord so woken waiters find the record.
            synchronized (disc) {
                disc.notifyAll();
            }

            return desc;
        } else {
            this.registeredDescriptions.put(desc.sid, desc);
            this.storeRecord(channels, desc, this.getCallerAppId());
            return desc;
        }
    }

    @Override
    public void deregisterService(ServiceDescription desc) {
        Device localDevice = AndroidUtils.getLocalDevice(true);
        if (localDevice == null || desc == null) {
            AppLog.error("RegistrarService",
                    "Invalid service input for registerServiceInternal. localDevice: "
                            + (localDevice == null ? "nullDevice" : localDevice.uuid) + ", description : "
                            + (desc == null ? "nullDescription" : desc.sid), null);
            return;
        }
        final String sid = desc.sid;
        AppLog.info("RegistrarService", "Trying to deRegister " + sid, null);
        if (this.systemServices.containsKey(sid)) {
            StringFormatter.log("Don't deregister system service=", sid, "RegistrarService", null);
            return;
        }

        // Remove service from the starting map.
        synchronized (this.startingServices) {
            this.startingServices.remove(sid);
        }

        // Remove it from local Registry
        this.registeredDescriptions.remove(sid);

        final ServiceRecord record = this.serviceRecords.remove(sid);
        StringFormatter.log("remove service from discovery manager, sid=", sid, "RegistrarService", null);
        if (record != null) {
            this.notifyListeners(ConnectivityEvent.class, new ServiceConnector.ConnectionCallback() {
                @Override
                public void onConnected(Object objRef) throws org.apache.thrift.TException {
                    ((ConnectivityEvent.ListenerCallback) objRef).onServiceRemoved(localDevice, record.description, null);
                }

                @Override
                public void onProgress(int progress) {
                    // Only logs; a failed callback connection does not stop deregistration.
                    AppLog.error("RegistrarService", "Failed to connect to callback: " + progress, null);
                }
            });
        }
    }

    /**
     * Used by deregisterCallback; the registry entry is removed under the current app id, not the
     * caller's.
     */
    public void removeServiceById(String serviceId) {
        // Remove the service record
        this.serviceRecords.remove(serviceId);

        this.deviceRegistry.removeService(AndroidUtils.getCurrentAppId(), serviceId);

    }

    @Override
    public void whisperlinkConsumerInit(String consumerId) {
        StringFormatter.log("whisperlinkConsumerInit: ", consumerId, "RegistrarService", null);
        for (String sid : this.serviceRecords.keySet()) {
            if (sid.contains(consumerId)) {
                StringFormatter.log("Cleaning up callback with id :", sid, "RegistrarService", null);
                this.serviceRecords.remove(sid);
                this.deviceRegistry.removeService(AndroidUtils.getCurrentAppId(), sid);
            }
        }

        AppLog.info("RegistrarService", "Removing all callbacks for app=" + consumerId, null);
        CallbackConnectionCache cache = this.callbackCache;
        AppLog.debug("CallbackConnectionCache", "removing device callbacks for: " + consumerId, null);
        if (!AndroidUtils.isEmpty(consumerId)) {
            cache.lock.writeLock().lock();
            try {
                // Iterates a copy of the keys so removeKey can change the cache map during the
                // loop; the write lock keeps other readers and writers out meanwhile.
                for (String key : new ArrayList<String>(cache.entries.keySet())) {
                    if (key.contains(consumerId)) {
                        cache.removeKey(key);
                    }
                }
            } finally {
                cache.lock.writeLock().unlock();
            }
        }
    }

    /**
     * Returns the counter's value before incrementing, so the first id is 0, then 1, and so on.
     */
    public final long nextCallbackId() {
        synchronized (callbackIdLock) {
            long id;
            id = callbackCounter;
            callbackCounter++;
            return id;
        }
    }

    public final String getCallerAppId() {
        // Uses the transport recorded for the current request. Only an HttpTransport with an
        // associatedId names a caller; anything else falls back to this process's own package
        // name.
        org.apache.thrift.transport.TTransport info = CalbeDorServer.currentTransport.get();
        if (info instanceof HttpTransport && ((HttpTransport) info).associatedId != null) {
            return ((HttpTransport) info).associatedId;
        }
        return PlatformCoreManager.getInstance().getPackageName();
    }

    @Override
    public CallbackData registerCallback(String remoteUuid, String channel, int storedCredId, short authKey, int accessLvl) {

        List<String> channels = new ArrayList<String>();
        channels.add(channel);

        ServiceDescription description = new ServiceDescription(callbackTemplate);
        description.sid = "wlink_cb_" + this.nextCallbackId() + (AndroidUtils.isEmpty(remoteUuid) ? "" : "_" + remoteUuid);
        description.accessLevel = storedCredId;
        description.isSet[0] = true;
        description.version = authKey;
        description.isSet[3] = true;
        description.security = accessLvl;
        description.isSet[1] = true;

        this.storeRecord(channels, description, this.getCallerAppId());

        //register internally
        this.deviceRegistry.addService(description, AndroidUtils.getLocalDevice(false));

        CallbackData data = new CallbackData(AndroidUtils.getLocalDevice(true), description);
        data.channel = channel;
        return data;

    }

    @Override
    public void addRegistrarListener(CallbackData callback) {
        // Problems with the callback argument are logged by addListenerInternal and not passed
        // back to the caller.
        this.addListenerInternal(ConnectivityEvent.class, callback);
    }

    @Override
    public void removeRegistrarListener(CallbackData callback) {
        this.removeListenerInternal(ConnectivityEvent.class, callback);
    }

    @Override
    public void deregisterCallback(CallbackData callback) {
        // Removes the callback's record and registry entry; listener entries in callbackCache are
        // left as they are.
        this.removeServiceById(callback.callbackService.sid);
    }

    public void addListenerInternal(Class<?> interfaceType, CallbackData callback) {
        try {
            this.callbackCache.add(callback, callbackIdLock, interfaceType);
        } catch (IllegalArgumentException iae) {
            AppLog.warn("RegistrarService", "Illegal add listener argument: "
                    + AndroidUtils.describe(callback) + " Reason:" + iae.getMessage(), null);
        }
    }

    public void removeListenerInternal(Class<?> interfaceType, CallbackData callback) {
        try {
            // Only callbacks the cache accepts as valid are removed; others are ignored.
            if (this.callbackCache.isValid(callback)) {
                this.callbackCache.removeKey(CallbackConnectionCache.keyOf(callback));
            }
        } catch (IllegalArgumentException iae) {
            AppLog.warn("RegistrarService", "Illegal remove listener argument: "
                    + AndroidUtils.describe(callback) + " Reason:" + iae.getMessage(), null);
        }
    }

    @Override
    public void setDiscoverable(boolean discoverable, int flags, List<String> explorerIds) throws org.apache.thrift.TException {
        AppLog.debug("RegistrarService",
                "set discoverable=" + discoverable + ", explorers=" + new HashSet<String>(explorerIds), null);
        try {
            if (discoverable) {
                this.discoveryManager.failIfNotEmpty(this.discoveryManager.setDiscoverable(
                        this.discoveryManager.resolveIds(explorerIds), true), "Start discoverable");
            } else {
                this.discoveryManager.failIfNotEmpty(
                        this.discoveryManager.setDiscoverable(this.discoveryManager.resolveIds(explorerIds), false),
                        "Stop discoverable");
            }
        } catch (IllegalStateException il) {
            throw new org.apache.thrift.TException("Fail to change discoverability of the explorers", il);
        }
    }

    @Override
    public List<String> getAvailableExplorers() {
        return this.discoveryManager.getExplorerIds();
    }

    @Override
    public Object getRawHandle() {
        // Gives callers the service object itself.
        return this;
    }

    @Override
    public void registerDataExporter(ServiceDescription ds, List<String> dps) {
        ServiceCache cache = ServiceCache.getInstance();
        AppLog.info("RegistrarStore", "Associate data exporter :" + ds, null);
        if (dps == null || ds == null) {
            throw new IllegalArgumentException("Data Provider or Data Exporter cannot be null");
        }
        cache.channelsByDescription.put(ds, dps);
        for (String dp : dps) {
            AppLog.info("RegistrarStore", "Adding data provider :" + dp, null);
            cache.descriptionsByName.put(dp, ds);
        }
    }

    @Override
    public void deregisterDataExporter(ServiceDescription ds) {
        ServiceCache cache = ServiceCache.getInstance();
        AppLog.info("RegistrarStore", "removeDataExporter :" + ds, null);
        for (String dp : cache.channelsByDescription.get(ds)) {
            cache.descriptionsByName.remove(dp);
        }
        cache.channelsByDescription.remove(ds);
    }

    @Override
    public List<ServiceDescription> getFilteredServices(DescriptionFilter desc) throws org.apache.thrift.TException {

        Device required = desc.device;
        if (required == null) {
            throw new org.apache.thrift.TException("Device cannot be null");
        }

        List<ServiceDescription> matchedServices = new ArrayList<ServiceDescription>(1);
        String remoteUuid = required.uuid;
        ServiceDescription exp = this.deviceRegistry.getService(remoteUuid, desc.sid);
        if (exp != null) {
            matchedServices.add(exp);
        } else {
            AppLog.debug("RegistrarService", "service can't be found on device=" + remoteUuid
                    + ", sid=" + desc.sid, null);
        }
        return matchedServices;
    }

    public void startAndWait(String sid, long timeoutMillis)
            throws InterruptedException, org.apache.thrift.transport.TTransportException {

        DescribedDiscoverable externalDiscoverable = externalServices.get(sid);
        boolean isSystemService = systemServices.containsKey(sid);

        if (externalDiscoverable == null) {
            if (!isSystemService && !AndroidUtils.isInternalSid(sid)) {
                StringFormatter.report("Expected startAndWait to launch a service, service not found for: ", sid, "RegistrarService", null);
            }
            return;
        }

        if (isSystemService || AndroidUtils.isInternalSid(sid)) {
            StringFormatter.report("Bad SID found attempting to start system service: ", sid, "RegistrarService", null);
            return;
        }

        synchronized (externalDiscoverable) {
            // Checked under the discoverable's monitor, which registerService also takes before
            // notifying, so a service that has already registered is never waited on.
            if (this.serviceRecords.containsKey(sid)) {
                AppLog.debug("RegistrarService", sid + " is already running. Not starting it again.", null);
                return;
            }

            synchronized (this.startingServices) {
                // add returns false when another thread is already starting this sid, so refresh()
                // runs once for each launch attempt.
                if (!this.startingServices.add(sid)) {
                    AppLog.debug("RegistrarService", sid + " is already being started. Waiting for it to start.",
                            null);
                } else {
                    externalDiscoverable.refresh();
                }
            }

            AppLog.LogSink.MetricContext ctx = AppLog.context();

            try {
                long currentTime = System.currentTimeMillis();
                long diff = 0;
                AppLog.recordMetric(ctx, "SERVICE_LAUNCH_TIME_" + sid, AppLog.LogSink.MetricType.START_TIMER, 0.0);

                // Stop when the time is used up or the remaining time grows past the timeout
                long remaining = timeoutMillis;
                // wait releases the monitor, so registerService can enter and notify. Example: a
                // 5000 ms timeout and a wake-up after 2000 ms leave 3000. A clock that moves
                // backwards gives a negative diff, and the second test ends the loop then.
                while (remaining > 0 && remaining <= timeoutMillis && !this.serviceRecords.containsKey(sid)) {
                    AppLog.debug("RegistrarService", "Waiting on service " + sid + " to launch", null);
                    externalDiscoverable.wait(remaining);
                    long ts = System.currentTimeMillis();
                    diff = ts - currentTime;
                    remaining = remaining - diff;
                    AppLog.debug("RegistrarService", "diff=" + diff + ", remaining timeout=" + remaining, null);
                    currentTime = ts;
                }

                // Checked again after the loop because wait can also end by timing out or by a
                // spurious wake-up.
                if (!this.serviceRecords.containsKey(sid)) {
                    AppLog.recordMetric(ctx, "SERVICE_LAUNCH_TIME_" + sid, AppLog.LogSink.MetricType.REMOVE_TIMER, 0.0);
                    AppLog.recordMetric(ctx, "SERVICE_LAUNCH_TIMED_OUT_" + sid, AppLog.LogSink.MetricType.COUNTER, 1.0);
                    AppLog.error("RegistrarService", sid + " timed out trying to launch.", null);
                    throw new org.apache.thrift.transport.TTransportException(sid + " timed out trying to launch.");
                } else {
                    AppLog.recordMetric(ctx, "SERVICE_LAUNCH_TIME_" + sid, AppLog.LogSink.MetricType.STOP_TIMER, 0.0);
                    AppLog.debug("RegistrarService", sid + " successfully launched, continuing", null);
                }
            } finally {
                // Runs on success and on timeout, flushing the metrics and clearing the
                // in-progress mark so a later call can try again.
                AppLog.recordMetric(ctx, null, AppLog.LogSink.MetricType.RECORD, 0.0);
                synchronized (this.startingServices) {
                    this.startingServices.remove(sid);
                }
            }
        }

        AppLog.debug("RegistrarService", "Service " + sid + " has launched, continuing to process connection",
                null);
    }

    @Override
    public String getAppId(String sid) throws org.apache.thrift.TException {
        Discoverable externalDiscoverable = externalServices.get(sid);

        if (externalDiscoverable != null) {
            return externalDiscoverable.getName();
        }

        ServiceRecord info = this.serviceRecords.get(sid);
        if (info == null) {
            throw new org.apache.thrift.TException("Unable to get AppId for service: " + sid);
        }
        return info.appId;
    }

    @Override
    public List<DeviceServices> getAllServices() {
        return this.deviceRegistry.getDeviceServices();
    }

    @Override
    public List<Device> getDevicesAndAllExplorerRoutes() {
        return this.deviceRegistry.getDevices();
    }

    @Override
    public List<Device> getKnownDevices(DescriptionFilter desc) {
        if (desc == null) {
            desc = new TokenMessage(null);
        }

        // Counts as true only when the filter both sets the unavailable field and sets it to true;
        // the negated value becomes findDevices' second argument. A null filter is replaced by a
        // default TokenMessage.
        boolean onlyVisibleDevices = desc.unavailableSet[0] && desc.unavailable;
        return this.deviceRegistry.findDevices(desc.sid, !onlyVisibleDevices);
    }

    @Override
    public List<ServiceDescription> getLocalRegisteredServices() {
        return this.deviceRegistry.getLocalServices();
    }

    @Override
    public List<ServiceDescription> getServicesByDevice(Device device) {
        List<ServiceDescription> services = this.deviceRegistry.getServices(device.uuid);
        if (!AndroidUtils.isLocalDevice(device)) {
            return DiscoveryStore.filterServicesFor(services, device);
        }
        services.addAll(this.registeredDescriptions.values());
        return services;
    }

    /**
     * Finds a channel factory for a registered sid. Internal records try the platform's own id
     * first; otherwise, or if that gives nothing, the first of the record's channels with a
     * factory is used. Restricted access levels use createTransport and the rest use
     * openTransport. Any result that is not a CacheTransport is wrapped: by the platform
     * TransportFactory when access is open and one is available, otherwise in an HttpTransport. An
     * unknown sid only logs and returns null.
     */
    public org.apache.thrift.transport.TTransport getInternalChannel(String sid) {
        org.apache.thrift.transport.TTransport transport = null;
        ServiceRecord info = this.serviceRecords.get(sid);
        if (info == null) {
            StringFormatter.report("Service Id is not registered :", sid, "RegistrarService", null);
        } else {
            ChannelManager channel = null;
            if (info.internal) {
                String platformId = PlatformManager.peekInstance().getPlatformId();
                channel = TransportManager.Holder.INSTANCE.getFactory(platformId);
            }

            if (channel == null) {
                for (String chl : info.channels) {
                    channel = TransportManager.Holder.INSTANCE.getFactory(chl);
                    if (channel != null) {
                        break;
                    }
                }
            }

            AppLog.debug("RegistrarService",
                    "Obtained internal channel :" + channel.getName(), null);

            if (AndroidUtils.isRestricted(info.description.accessLevel)) {
                transport = channel.createTransport(sid, 0);
            } else {
                transport = channel.openTransport(sid, 0);
            }

            if (transport != null && !(transport instanceof CacheTransport)) {
                AppLog.debug("RegistrarService",
                        "Wrapping internal transport for: " + info.description, null);
                if (AndroidUtils.isOpenAccess(info.description.accessLevel) && PlatformManager.peekInstance()
                        .isAvailable(TransportFactory.class)) {
                    transport = PlatformManager.peekInstance().getInterface(TransportFactory.class).createRequest(transport,
                            null, null, null, null, null, null, null, 0, null, null, false);
                } else {
                    transport = new HttpTransport(transport, null,
                            null, null, null, true, null, null, null, null,
                            true, null, 0, null, null, null);
                }
            }
        }

        return transport;
    }

    @Override
    public void searchAll(ServiceDescription desc, List<String> channels, boolean force) throws org.apache.thrift.TException {
        try {
            this.discoveryManager.startSearch(channels, force);
        } catch (IllegalStateException il) {
            if (channels != null) {
                throw new org.apache.thrift.TException("Search for all devices on explorers failed", il);
            } else {
                AppLog.info("RegistrarService",
                        "Full search on SearchAll that ran into a problem on an individual explorer: "
                                + il.getMessage(), null);
            }
        }
    }

    public void stopDiscovery() {
        // Stops every explorer, then the merger, then the verifier. Each explorer's Throwable is
        // caught so one failure does not keep the rest running.
        AppLog.debug("RegistrarService", "stop discovery", null);
        DiscoveryManager manager = this.discoveryManager;
        AppLog.debug("DiscoveryManager", "Stopping explorers", null);
        for (Explorer explorer : manager.getExplorers()) {
            if (explorer != null) {
                try {
                    explorer.stop();
                } catch (Throwable t) {
                    AppLog.debug("DiscoveryManager", "Fail to stop the explorer", t);
                }
            }
        }
        manager.merger.stop();
        DeviceVerifiers verifier = manager.validator;
        // The started flag makes a second stop only log a warning instead of stopping the found
        // and lost verifiers again.
        if (!verifier.started) {
            AppLog.warn("ConnectivityVerifier", "Already stopped, don't stop again", null);
        } else {
            verifier.started = false;
            verifier.foundVerifier.stop();
            verifier.lostVerifier.stop();
        }
    }

    @Override
    public void cancelSearch(List<String> channel) throws org.apache.thrift.TException {
        try {
            this.discoveryManager.stopSearch(channel);
        } catch (IllegalStateException il) {
            throw new org.apache.thrift.TException("Fail to cancel search on explorers", il);
        }
    }

    @Override
    public void verifyConnectivity(List<Device> devices) {
        // Any exception from verification is logged and not passed on to the caller.
        try {
            this.discoveryManager.verifyDevices(devices);
        } catch (Exception e) {
            AppLog.error("RegistrarService", "Exception in Connectivity Verifier", e);
        }
    }

    @Override
    public void search(ServiceDescription desc, List<String> channels) throws org.apache.thrift.TException {

        for (String chl : channels) {
            AppLog.logEvent("RegistrarService", "End2EndDiscovery_" + chl, "Perf Logging",
                    AppLog.LogSink.SpanBoundary.START);
        }
        this.searchAll(desc, channels, true);

    }

    /**
     * Synchronized, so callbacks for different events are delivered one batch at a time and not
     * interleaved.
     */
    public synchronized void notifyListeners(Class interfaceType,
                                             ServiceConnector.ConnectionCallback callbackHandler) {
        Set<CallbackData> cbSet = this.callbackCache.findByClass(interfaceType);
        AppLog.debug("RegistrarService", "Invoke callback, number of callbacks=" + cbSet.size(), null);

        for (CallbackData cb : cbSet) {
            this.callbackCache.invoke(cb, callbackHandler);
        }
    }

    public final synchronized void notifyListenersForDevice(Class interfaceType,
                                                            ServiceConnector.ConnectionCallback callbackHandler, String DeviceUUID, String sid) {
        Set<CallbackData> cbSet = this.callbackCache.findByClass(interfaceType);
        for (CallbackData cb : cbSet) {
            if (!this.shouldNotify(DeviceUUID, sid)) {
                AppLog.debug("RegistrarService",
                        "Registrar callback skipped, callback=" + AndroidUtils.describe(cb) +
                                " for device :" + DeviceUUID, null);
                continue;
            }
            this.callbackCache.invoke(cb, callbackHandler);
        }
    }

    // Callbacks for these services are skipped when the device is reachable over a trusted channel
    public final boolean shouldNotify(String DeviceUUID, String sid) {
        boolean notify = true;
        if (sid.startsWith("amzn.aiv")) {
            Set<String> trusted = RegistrarService.trustedChannels;
            Device deviceLatest = null;
            try {
                deviceLatest = this.discoveryManager.store.getDeviceIfVisible(DeviceUUID, true);
            } catch (RuntimeException err) {
                AppLog.warn("RegistrarService",
                        "Exception when attempting to get the latest device and invoke hacked callback :"
                                + err.getMessage(), null);
            }
            if (deviceLatest != null && deviceLatest.getRoutesSize() != 0) {
                for (String channel : deviceLatest.routes.keySet()) {
                    if (trusted.contains(channel)) {
                        return false;
                    }
                }
            }
        }
        return notify;
    }

    /**
     * The record is marked internal when channels includes the platform's own id. channels must
     * not be null, and a record already stored under the same sid is replaced.
     */
    public final void storeRecord(List<String> channels, ServiceDescription desc, String appId) {
        AppLog.info("RegistrarService", String.format("Registering service %s from package %s", desc.sid, appId), null);
        this.serviceRecords.put(desc.sid, new ServiceRecord(desc, channels, channels.contains(PlatformManager.peekInstance().getPlatformId()), appId));
    }

    /**
     * Synchronized with reset and close, so a re-announce cannot run while started is changing.
     */
    public synchronized void announceDiscovery(boolean forceRestart) {
        AppLog.debug("RegistrarService", "announce discovery records: started=" + this.started + ",force=" + forceRestart, null);
        if (this.started) {
            this.discoveryManager.reAnnounceRecords(forceRestart);
        }
    }

    @Override
    public void clearDiscoveredCache() {
        DiscoveryManager manager = this.discoveryManager;
        AppLog.debug("DiscoveryManager", "clearDiscoveredCache()", null);
        manager.store.keepLocalOnly();
        for (String explorerId : manager.getExplorerIds()) {
            Explorer explorer = manager.findExplorer(explorerId);
            if (explorer != null) {
                explorer.reset();
            }
        }
    }

    @Override
    public ServiceDescription buildDescription() {
        return selfDescription;
    }

    // Handles a remote device found from an incoming connection.
    public void onDeviceFromConnection(Device deviceFound, String channel) {
        DiscoveryManager manager = this.discoveryManager;
        Explorer explorer = null;
        boolean valid = false;
        if (deviceFound == null) {
            AppLog.recordMetric(null, "DEVICE_FROM_CONNECTION_NULL", AppLog.LogSink.MetricType.COUNTER, 1.0);
            AppLog.warn("DiscoveryManager", "Remote device is null", null);
        } else if (deviceFound.uuid == null) {
            AppLog.recordMetric(null, "DEVICE_FROM_CONNECTION_NO_UUID", AppLog.LogSink.MetricType.COUNTER, 1.0);
            AppLog.warn("DiscoveryManager", "Remote device has no UUID", null);
        } else if (deviceFound.getRoutesSize() == 0) {
            AppLog.recordMetric(null, "DEVICE_FROM_CONNECTION_NO_ROUTES", AppLog.LogSink.MetricType.COUNTER, 1.0);
            AppLog.warn("DiscoveryManager", "Remote device has no routes :" + deviceFound.uuid, null);
        } else if (deviceFound.getRoutesSize() != 1) {
            AppLog.recordMetric(null, "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES", AppLog.LogSink.MetricType.COUNTER, 1.0);
            AppLog.warn("DiscoveryManager", "Remote device has multiple routes :" + AndroidUtils.describe(deviceFound), null);
        } else {
            valid = true;
        }
        if (valid) {
            String routeChannel = (String) deviceFound.routes.keySet().iterator().next();
            HashSet<Explorer> explorers = (HashSet<Explorer>) manager.getExplorersOfType(routeChannel);
            if (explorers.size() == 0) {
                AppLog.info("DiscoveryManager",
                        "Could not process device found from connection as channel :" + routeChannel
                                + " is not related to any explorer.", null);
            } else {
                // Prefer the mdns explorer when several serve the inet channel
                if (explorers.size() > 1 && "inet".equals(routeChannel)) {
                    // Stops at an explorer with id "mdns". If none has that id, explorer is left
                    // as the last one iterated, in HashSet order.
                    Iterator<Explorer> iterator = explorers.iterator();
                    while (iterator.hasNext()) {
                        explorer = iterator.next();
                        if ("mdns".equals(explorer.getId())) {
                            break;
                        }
                    }
                } else {
                    explorer = explorers.iterator().next();
                }
                ThreadUtils.runInBackground("DiscoveryManager_SvcExchng",
                        manager.new ServiceExchangeTask(deviceFound, explorer, channel, routeChannel));
            }
        }
    }

    /**
     * Any null argument is logged with the missing names listed; for example a null description
     * and device give " Description Device". The explorer's id is used as the channel, and a null
     * id is rejected too. Otherwise ConnectivityEvent listeners are told the service was removed,
     * subject to shouldNotify.
     */
    public void invokeServiceRemovedCallback(Explorer e, final ServiceDescription desc, final Device deviceLost) {
        if ((e == null) || (desc == null) || (deviceLost == null)) {


            StringBuffer missingParamStr = new StringBuffer();
            if (e == null) {
                missingParamStr.append(" Explorer");
            }
            if (desc == null) {
                missingParamStr.append(" Description");
            }
            if (deviceLost == null) {
                missingParamStr.append(" Device");
            }
            AppLog.error("RegistrarService", "Illegal arguments to serviceLost:" + missingParamStr.toString(), null);
            return;
        }
        final String channel = e.getId();

        if (channel == null) {

            AppLog.error("RegistrarService", "Invalid service input for invokeServiceRemovedCallback. device: " + deviceLost.uuid
                    + ", description : " + desc.sid, null);
            return;
        }

        AppLog.logEvent("RegistrarService", "RegistrarCallBack_ServiceRemoved", "Perf Logging", AppLog.LogSink.SpanBoundary.START);
        this.notifyListenersForDevice(ConnectivityEvent.class, new ServiceRemovedCallback(this, deviceLost, desc, channel), deviceLost.uuid, desc.sid);
    }

    /**
     * Per-sid record stored by storeRecord. getInternalChannel reads channels and internal to
     * choose a transport factory, and getAppId reads appId.
     */
    public static class ServiceRecord {

        public ServiceDescription description;

        public List<String> channels;

        /**
         * True when the record's channels include the platform's own id; getInternalChannel then
         * tries the platform factory first.
         */
        public boolean internal;

        public String appId;

        public ServiceRecord(ServiceDescription description, List<String> channels, boolean internal, String appId) {
            this.description = description;
            this.channels = channels;
            this.internal = internal;
            this.appId = appId;
        }
    }

}
