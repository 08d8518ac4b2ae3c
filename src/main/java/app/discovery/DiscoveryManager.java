/*
 * Coordinates the discovery explorers held in the platform core's transportsByName map with the
 * device store and the service merger. Explorers report into onDeviceFound, onDeviceLost,
 * onServiceFound and onServiceLost, which update the DiscoveryStore and raise registrar callbacks.
 * ServiceExchangeTask fetches one device's service list and feeds it to ServiceMerger.
 * startSearch, stopSearch and setDiscoverable look up explorers by id and collect the ids that
 * were missing or threw. startExplorers must run before verifyDevices, because it starts the
 * verifiers and verifyDevices throws until they are started.
 */
package app.discovery;

import app.device.rpc.ConnectivityEvent;
import app.device.rpc.Device;
import app.device.rpc.DeviceServices;
import app.device.rpc.DeviceType;
import app.device.rpc.ServiceDescription;
import e.e.a.f.verifier.DeviceVerifiers;
import app.platform.registrar.PlatformCoreManager;
import app.support.AppLog;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DiscoveryManager implements ChangeListener {
    public final RegistrarService core;
    public final DiscoveryStore store;
    public final DeviceVerifiers validator;
    /**
     * Uuids of devices whose service exchange is in progress. The set is synchronized, so
     * concurrent tasks can claim a uuid atomically through add.
     */
    public final Set<String> exchangingIds;
    /**
     * Receives exchanged services and reports merge results to the endpoint listener given to the
     * constructor.
     */
    public ServiceMerger merger;

    /**
     * Fetches one device's services, first by the hash-based exchange using key and then by the
     * full exchange. It merges the result under the ServiceExplorer whose type equals deviceId.
     */
    public class ServiceExchangeTask implements Runnable {
        public final Explorer explorer;
        public final Device device;
        public final String key;
        public final String deviceId;

        public ServiceExchangeTask(Device device, Explorer explorer, String key, String deviceId) {
            this.explorer = explorer;
            this.device = device;
            this.key = key;
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            // add returns false when the uuid is already present, so only one task per device runs
            // the exchange at a time. A second task only logs and returns.
            if (DiscoveryManager.this.exchangingIds.add(this.device.uuid)) {
                try {
                    DeviceServices result = AndroidUtils.exchangeServicesWithHash(this.device, this.key, DiscoveryManager.this.store, DiscoveryManager.this, this.explorer, false);
                    // A null from the hash exchange falls back to the full exchange. If both
                    // return null, nothing is merged.
                    if (result == null) {
                        result = AndroidUtils.exchangeServices(this.device, DiscoveryManager.this, this.deviceId, this.explorer, DiscoveryManager.this.store);
                    }
                    if (result != null) {
                        ServiceMerger merger = DiscoveryManager.this.merger;
                        String id = this.deviceId;
                        ServiceExplorer find = null;
                        // Picks the first explorer that is a ServiceExplorer and whose type equals
                        // deviceId. find stays null when none matches and is handed to the merger
                        // as it is.
                        Iterator it = DiscoveryManager.this.getExplorers().iterator();
                        while (true) {
                            if (it.hasNext()) {
                                Explorer next = (Explorer) it.next();
                                if ((next instanceof ServiceExplorer) && next.getType().equals(id)) {
                                    find = (ServiceExplorer) next;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        ArrayList<DeviceServices> list = new ArrayList<>();
                        list.add(result);
                        merger.mergeServices(find, list);
                    }
                } finally {
                    // Released in finally so that an exchange that throws does not leave the uuid
                    // claimed, which would turn away every later task for that device.
                    DiscoveryManager.this.exchangingIds.remove(this.device.uuid);
                }
            } else {
                AppLog.info("DiscoveryManager", "Services already being exchanged for :" + this.device.uuid, null);
            }
        }
    }

    public DiscoveryManager(RegistrarService core, EndpointDiscoveryService endpoint) {
        this.core = core;
        // The store is the registrar's deviceRegistry, so the manager and the core work on the
        // same device records.
        this.store = core.deviceRegistry;
        this.validator = new DeviceVerifiers(this);
        this.exchangingIds = Collections.synchronizedSet(new HashSet());
        this.merger = new ServiceMerger(endpoint);
    }

    /**
     * A null list means every registered explorer. Each id is stopped independently. Unknown ids
     * and ids whose stop threw are reported together in one IllegalStateException, but only after
     * all ids have been tried.
     */
    public void stopSearch(List<String> list) {
        List<String> explorerIds = resolveIds(list);

        Set<String> failed = new HashSet<>();
        for (String id : explorerIds) {
            Explorer explorer = findExplorer(id);

            if (explorer != null) {
                try {
                    explorer.stop();
                } catch (Throwable ex) {
                    AppLog.debug("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" + id, ex);
                    failed.add(id);
                }
            } else {
                failed.add(id);
            }
        }

        failIfNotEmpty(failed, "Stop search");
    }

    /**
     * Takes the pending remote-services update from the service store through swap and refreshes
     * the merger's view of the local device. It then hands the update to every explorer. An
     * explorer that throws is logged, and the remaining explorers still get the update.
     */
    public void reAnnounceRecords(boolean requestServices) {
        RemoteServicesFoundArgs update = this.core.serviceStore.swap();
        AppLog.debug("DiscoveryManager", "reAnnounceDiscoveryRecords() update=" + update, null);

        this.merger.refreshDevice();

        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers) {
            try {
                explorer.onDeviceUpdate(update, requestServices);
            } catch (Exception ex) {
                AppLog.error("DiscoveryManager", "Explorer " + (explorer != null ? explorer.getId() : "null") + " failed adding discovery record for " + update.added, ex);
            }
        }
    }

    /**
     * Starts the lost and found verifiers once, guarded by the started flag, and clears the
     * merger's excluded types through syncState. It then gives every explorer this manager, the
     * core and the current update through setSessionInfo.
     */
    public void startExplorers() {
        AppLog.debug("DiscoveryManager", "starting explorers", null);
        AppLog.LogSink.SpanBoundary spanStart = AppLog.LogSink.SpanBoundary.START;
        DeviceVerifiers validator = this.validator;
        // A second call only warns; the verifiers are not started again.
        if (validator.started) {
            AppLog.warn("ConnectivityVerifier", "Already started, don't start again", null);
        } else {
            validator.lostVerifier.start();
            validator.foundVerifier.start();
            validator.started = true;
        }
        this.merger.syncState();
        List<Explorer> removed = new ArrayList<>();
        RemoteServicesFoundArgs update = this.core.serviceStore.swap();
        AppLog.debug("DiscoveryManager", "update=" + update, null);
        for (Explorer explorer : getExplorers()) {
            explorer.setSessionInfo(this, this.core, update);
        }
        PlatformCoreManager coreManager = PlatformCoreManager.getInstance();
        for (Explorer explorer : removed) {
            String id = explorer.getId();
            coreManager.transportsByName.remove(id).stop();
        }
        AppLog.LogSink.SpanBoundary spanEnd = AppLog.LogSink.SpanBoundary.END;
    }

    /**
     * A blank id returns null without a lookup. An unknown id also yields null from the map, and
     * the search methods count either case as a failure.
     */
    public Explorer findExplorer(String id) {
        if (AndroidUtils.isBlank(id)) {
            return null;
        }
        return PlatformCoreManager.getInstance().transportsByName.get(id);
    }

    /**
     * Builds a new set holding the explorers whose getType equals type. The set is presized to
     * twice the explorer count.
     */
    public Set<Explorer> getExplorersOfType(String type) {
        Collection<Explorer> list = getExplorers();
        HashSet hashSet = new HashSet(list.size() * 2);
        for (Explorer explorer : list) {
            if (type.equals(explorer.getType())) {
                hashSet.add(explorer);
            }
        }
        return hashSet;
    }

    /**
     * Ids in the iteration order of the transport map's values. resolveIds uses this list when a
     * caller passes null.
     */
    public List<String> getExplorerIds() {
        Collection<Explorer> list = getExplorers();
        ArrayList arrayList = new ArrayList(list.size());
        for (Explorer explorer : list) {
            arrayList.add(explorer.getId());
        }
        return arrayList;
    }

    public Collection<Explorer> getExplorers() {
        return PlatformCoreManager.getInstance().transportsByName.values();
    }

    /**
     * The removed-service callback fires only when removeService returns true. A repeated loss for
     * the same uuid and sid therefore raises no second callback once the store no longer holds the
     * service.
     */
    public void onServiceLost(Explorer explorer, ServiceDescription description, Device device) {
        AppLog.debug("DiscoveryManager", "serviceLost: device=" + device.uuid + ", service=" + description.sid + ", explorer=" + explorer.getId(), null);
        boolean deleted = this.store.removeService(device.uuid, description.sid);
        if (deleted) {
            this.core.invokeServiceRemovedCallback(explorer, description, device);
        }
    }

    /**
     * The service is always stored. Listeners get a ServiceAddedCallback only if isVisibleTo
     * accepts the service for the device's type; otherwise the service is logged and no callback
     * is sent.
     */
    public void onServiceFound(Explorer explorer, ServiceDescription description, Device device) {
        this.store.addService(description, device);
        RegistrarService core = this.core;
        if (AndroidUtils.isVisibleTo(description, AndroidUtils.getDeviceType(device))) {
            String explorerId = explorer.getId();
            AppLog.logEvent("RegistrarService", "RegistrarCallBack_ServiceAdded", "Perf Logging", AppLog.LogSink.SpanBoundary.START);
            core.notifyListeners(ConnectivityEvent.class, new ServiceAddedCallback(core, device, description, explorerId));
        } else {
            AppLog.debug("RegistrarService", "Service :" + description + ": from device :" + AndroidUtils.describe(device) + " to be accessed from this device. Skipping serviceAdded callback", null);
        }
    }

    /**
     * Rejects the local device with false. A stored device with the same accountHint is replaced
     * only when it has the display type checked below. Returns addDevice's result, and stored
     * services are replayed only when that result is true.
     */
    public boolean onDeviceFound(Explorer explorer, Device device) {
        if (AndroidUtils.isLocalDevice(device)) {
            AppLog.error("DiscoveryManager", "Local device re-discovered again! This should not happen", null);
            return false;
        }
        List<Device> allDevices = this.store.getAllDevices(true);
        Device hashDuplicate = findHashDuplicate(allDevices, device);

        List<ServiceDescription> services = null;
        // A duplicate of any other type is only logged, so it stays in the store next to the
        // incoming device.
        if (hashDuplicate != null) {
            if (hashDuplicate.deviceType == DeviceType.WHISPERCAST_DISPLAY.value) {
                AppLog.info("DiscoveryManager", "Found duplicate WhisperCast device - removing and transferring services", null);
                // The services are read under the incoming device's uuid, before the duplicate is
                // removed.
                services = this.store.getServices(device.uuid);
                // Removing the duplicate before addDevice lets the incoming device take its place.
                // This goes through onDeviceLost, so service-removed callbacks may fire for the
                // duplicate's services.
                onDeviceLost(explorer, hashDuplicate);
            } else {
                AppLog.debug("DiscoveryManager", "Found CDS Duplicate that is not a WhisperCastDisplay! New Device=" + AndroidUtils.describe(device) + " duplicate=" + AndroidUtils.describe(hashDuplicate), null);
            }
        }

        boolean updated = this.store.addDevice(explorer, device);
        AppLog.info("DiscoveryManager", "deviceFound(): uuid=" + AndroidUtils.describe(device) + " explorer=" + explorer.getId() + " updated=" + updated, null);
        if (updated) {
            // Each captured service goes through onServiceFound, so it is stored again and gets
            // the same visibility check before any added callback.
            if (services != null) {
                for (ServiceDescription service : services) {
                    AppLog.debug("DiscoveryManager", "service transferred: device=" + AndroidUtils.describe(device) + ", service=" + service.sid, null);
                    onServiceFound(explorer, service, device);
                }
            }
        }
        return updated;
    }

    public void onDeviceLost(Explorer explorer, Device device) {
        List<ServiceDescription> keepServices = this.store.getServices(device.uuid);
        // The service list is captured before removeCallback changes the store. A removed callback
        // fires for each captured service only when removeCallback returns true.
        boolean updated = this.store.removeCallback(explorer, device);
        AppLog.debug("DiscoveryManager", "deviceLost(): uuid=" + AndroidUtils.describe(device) + " explorer=" + explorer.getId() + " updated=" + updated, null);
        if (updated) {
            if (keepServices != null) {
                for (ServiceDescription service : keepServices) {
                    this.core.invokeServiceRemovedCallback(explorer, service, device);
                }
            }
        }
    }

    /**
     * Resolves ids and collects failures the same way stopSearch does, but calls setActive(active)
     * on each explorer. An explorer that throws is recorded under its own getId.
     */
    public void startSearch(List<String> list, boolean active) {
        List<String> resolved = resolveIds(list);

        Set<String> failed = new HashSet();
        for (String id : resolved) {
            Explorer explorer = findExplorer(id);

            if (explorer != null) {
                try {
                    explorer.setActive(active);
                } catch (Throwable ex) {
                    AppLog.debug("DiscoveryManager", "Fail to search on explorer, explorer id=" + explorer.getId(), null);
                    failed.add(explorer.getId());
                }
            } else {
                failed.add(id);
            }
        }

        failIfNotEmpty(failed, "Start search");
    }

    // Finds a known device that shares the target's CDS id.
    private Device findHashDuplicate(List<Device> devices, Device target) {
        // Matching on accountHint ignores case, and a blank hint on either side never matches. The
        // first match in list order wins, so a target hint ABC matches a stored hint abc.
        String targetCdsId = target.accountHint;
        if (!AndroidUtils.isBlank(targetCdsId)) {
            if (devices.size() != 0) {
                for (Device current : devices) {
                    String cdsId = current.accountHint;
                    if (!AndroidUtils.isBlank(cdsId) && targetCdsId.equalsIgnoreCase(cdsId)) {
                        AppLog.debug("WPDeviceUtil", "Found CdsId in list:" + AndroidUtils.describe(current), null);
                        return current;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Throws unless startExplorers has already started the verifiers. A null or empty list is only
     * logged. Otherwise the found verifier's tasks are replaced with these devices and its expired
     * entries are dropped, and the lost verifier's tasks are cleared.
     */
    public void verifyDevices(List<Device> devices) {
        DeviceVerifiers deviceVerifiers = this.validator;
        if (!deviceVerifiers.started) {
            throw new IllegalStateException("Can't check devices before validator is started");
        } else if (devices == null || devices.isEmpty()) {
            AppLog.info("ConnectivityVerifier", "No devices to verifiy, return", null);
        } else {
            deviceVerifiers.foundVerifier.replaceTasks(devices);
            deviceVerifiers.foundVerifier.expireEntries();
            deviceVerifiers.lostVerifier.clearTasks();
        }
    }

    /**
     * Only null selects all explorer ids. A non-null list is used as given, so an empty list
     * touches no explorer and throws nothing.
     */
    public final List<String> resolveIds(List<String> list) {
        return list == null ? getExplorerIds() : list;
    }

    /**
     * true calls resume and false calls reset on each explorer. Unlike the search methods, this
     * returns the failed ids instead of throwing. list is iterated directly, so it must not be
     * null.
     */
    public final Set<String> setDiscoverable(List<String> list, boolean discoverable) {
        Set<String> failed = new HashSet();
        for (String id : list) {
            Explorer explorer = findExplorer(id);
            if (explorer != null) {
                try {
                    if (discoverable) {
                        explorer.resume();
                    } else {
                        explorer.reset();
                    }
                } catch (Throwable ex) {
                    AppLog.debug("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" + id, ex);
                    failed.add(id);
                }
            } else {
                failed.add(id);
            }
        }
        return failed;
    }

    /**
     * An empty set returns silently. Otherwise one IllegalStateException names every failed id;
     * for example, action "Stop search" with failed ids a and b gives the message "Stop search
     * failed on explorers, explorers ids=[a, b]", with the ids in set order.
     */
    public final void failIfNotEmpty(Set<String> failed, String action) {
        if (!failed.isEmpty()) {
            throw new IllegalStateException(action + " failed on explorers, explorers ids=" + failed);
        }
    }
}
