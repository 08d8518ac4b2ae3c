/*
 * Keeps a merged cache of remote devices and their visible services, keyed by uuid, and reports
 * each change to an EndpointDiscoveryService as a list of MergeResult. mergeServices folds
 * explorer results into the cache unless that explorer's type is listed in enabledTypes.
 * onNetworkEvent and stop fill that list and strip those route types from every cached device.
 * refreshDevice strips the cloud route when the local device's accountHint changes. The outer lock
 * serializes these entry points, while MergeStore's writeLock orders writers and its readLock
 * guards the map for getDevice.
 */
package app.discovery;

import app.device.rpc.CapabilityInfo;
import app.device.rpc.ChannelInfo;
import app.device.rpc.Device;
import app.device.rpc.DeviceServices;
import app.device.rpc.ServiceDescription;
import app.platform.registrar.PlatformCoreManager;
import app.support.AppLog;
import app.support.NetworkPrefs;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceMerger {
    /**
     * Route types currently excluded: mergeServices drops results from explorers of these types,
     * and notifyChanges removes these routes from cached devices.
     */
    public List<String> enabledTypes;
    public final EndpointDiscoveryService listener;
    /**
     * accountHint of the local device as last recorded. refreshDevice compares against it to
     * detect a change.
     */
    public String lastNetworkId;
    public final Object lock;
    public final MergeStore merges = new MergeStore();

    public static class MergeStore {
        /**
         * The services map of each entry holds only services that passed the visibility filter in
         * merge.
         */
        public Map<String, CacheEntry> entriesByUuid = new HashMap();
        public final Object readLock = new Object();
        /**
         * writeLock is held around every mutation and scan. readLock is taken in addition only
         * where the map or a cached device changes, and it is the only lock getDevice takes, so
         * getDevice waits on those steps but not on a whole merge pass.
         */
        public final Object writeLock = new Object();

        public static class CacheEntry {
            public Device device;
            public Map<String, ServiceDescription> services;

            public CacheEntry(Device device, Map<String, ServiceDescription> services) {
                this.device = device;
                this.services = services;
            }
        }

        public MergeStore() {
        }

        /**
         * Merges the whole batch under one writeLock hold, so no other writer interleaves. Null
         * results, meaning no change, are dropped, so the returned list may be empty.
         */
        public List<MergeResult> mergeAll(Explorer explorer, List<DeviceServices> services) {
            List<MergeResult> updates = new ArrayList();
            synchronized(this.writeLock) {
                for(DeviceServices deviceService : services) {
                    MergeResult current = merge(explorer, deviceService.device, deviceService.services);
                    if (current != null) {
                        updates.add(current);
                    }
                }
            }
            return updates;
        }

        /**
         * Removes each listed type from every cached device's routes. A device that loses at least
         * one route yields a MergeResult with those types in foundServices and a snapshot of the
         * entry; other devices yield nothing. For example, types [inet, cloud] on a device with
         * only an inet route give foundServices [inet]. Cached services are left unchanged.
         */
        public List<MergeResult> removeTypes(List<String> types) {
            List<MergeResult> updates = new ArrayList();
            synchronized(this.writeLock) {
                synchronized(this.readLock) {
                    for(CacheEntry entry : this.entriesByUuid.values()) {
                        MergeResult merge = new MergeResult();
                        for(String type : types) {
                            ChannelInfo info = entry.device.routes.remove(type);
                            if (info != null) {
                                MergeResult.addFoundService(merge, type);
                            }
                        }

                        if (merge.foundServices != null) {
                            merge.result = toResult(entry);
                            updates.add(merge);
                        }
                    }
                }
            }
            return updates;
        }

        /**
         * Unlike removeTypes, every cached device yields a result with deviceChanged set, even one
         * without a cloud route. The tcommDeviceSerial capability value is also removed when
         * present.
         */
        public List<MergeResult> clearCloud() {
            List<MergeResult> updates;
            synchronized(this.writeLock) {
                synchronized(this.readLock) {
                    updates = new ArrayList(this.entriesByUuid.size());
                    for(CacheEntry entry : this.entriesByUuid.values()) {
                        MergeResult merge = new MergeResult();
                        merge.deviceChanged = true;

                        ChannelInfo info = entry.device.routes.remove("cloud");
                        if (info != null) {
                            MergeResult.addFoundService(merge, "cloud");
                        }

                        if (entry.device.extendedInfo != null &&
                                entry.device.extendedInfo.capabilities != null) {
                            CapabilityInfo cap = entry.device.extendedInfo.capabilities;
                            if (cap.values != null) {
                                AndroidUtils.isBlank(cap.values.remove("tcommDeviceSerial"));
                            }
                        }
                        merge.result = toResult(entry);
                        updates.add(merge);
                    }
                }
            }
            return updates;
        }

        /**
         * For each cached device whose services contain serviceId, returns a copy of the device
         * paired with a one-element list holding that service.
         */
        public List<DeviceServices> getServicesFor(String serviceId) {
            List<DeviceServices> services = new ArrayList();
            synchronized(this.writeLock) {
                for(CacheEntry entry : this.entriesByUuid.values()) {
                    if (entry.services.containsKey(serviceId)) {
                        List<ServiceDescription> matched = new ArrayList(1);
                        matched.add(entry.services.get(serviceId));
                        services.add(new DeviceServices(new Device(entry.device), matched));
                    }
                }
            }
            return services;
        }

        /**
         * Returns a copy built with the Device copy constructor, or null for an unknown uuid. Only
         * readLock is taken.
         */
        public Device getDevice(String uuid) {
            Device copy;
            synchronized(this.readLock) {
                CacheEntry entry = this.entriesByUuid.get(uuid);
                copy = entry != null ? new Device(entry.device) : null;
            }
            return copy;
        }

        /**
         * Filters the inbound services through isVisibleTo for the inbound device's type, then
         * builds a fresh Device. For a new uuid, every visible service counts as found and the
         * device counts as changed, and only the explorer's own route is kept. For a known uuid,
         * services are diffed against the cached map, the devices are combined through
         * mergeDevices, and the cached routes are copied over. The explorer type is recorded when
         * routesChanged reports a difference. Returns null when nothing changed.
         */
        public MergeResult merge(Explorer explorer, Device inboundDevice, List<ServiceDescription> inboundServices) {
            MergeResult result = new MergeResult();

            int inboundHash = AndroidUtils.getDeviceType(inboundDevice);

            Map<String, ServiceDescription> hashedServices = new HashMap();
            for(ServiceDescription service : inboundServices) {
                if (AndroidUtils.isVisibleTo(service, inboundHash)) {
                    hashedServices.put(service.sid, service);
                }
            }

            Device builtDevice = new Device();

            synchronized(this.writeLock) {
                CacheEntry matched = this.entriesByUuid.get(inboundDevice.uuid);

                if (matched == null) {
                    AndroidUtils.mergeServiceMaps(null, hashedServices, result);
                    result.deviceChanged = true;
                    AndroidUtils.copyInto(inboundDevice, builtDevice);

                    MergeResult.addFoundService(result, explorer.getType());

                    ChannelInfo inboundChannel = inboundDevice.routes.get(explorer.getType());
                    ChannelInfo clonedChannel = new ChannelInfo(inboundChannel);
                    if (explorer.getType().equals("inet")) {
                        // For inet, the uri is set to the empty string on clonedChannel, the new
                        // ChannelInfo built from the inbound route, before it is cached.
                        clonedChannel.uri = "";
                    }

                    builtDevice.putToRoutes(explorer.getType(), clonedChannel);
                } else {
                    AndroidUtils.mergeServiceMaps(matched.services, hashedServices, result);
                    result.deviceChanged = AndroidUtils.mergeDevices(matched.device, inboundDevice, builtDevice);

                    for(Map.Entry<String, ChannelInfo> channelEntry : matched.device.routes.entrySet()) {
                        builtDevice.putToRoutes(channelEntry.getKey(), channelEntry.getValue());
                    }

                    if (AndroidUtils.routesChanged(builtDevice, inboundDevice, explorer.getType())) {
                        MergeResult.addFoundService(result, explorer.getType());
                    }
                }

                // Any of found, lost, a device change or a route change counts as a change. For
                // example, a known device reported again with identical services, fields and
                // routes leaves all four unset, so merge logs noChanges and returns null.
                boolean changed = result.found != null || result.lost != null || result.deviceChanged || result.foundServices != null;

                if (changed) {
                    // The entry's services become exactly the visible set from this report, so
                    // services missing from it drop out of the cache.
                    CacheEntry mergedDevice = new CacheEntry(builtDevice, hashedServices);
                    result.result = toResult(mergedDevice);
                    // readLock is held only for the put, so getDevice never reads the map
                    // mid-update.
                    synchronized(this.readLock) {
                        this.entriesByUuid.put(builtDevice.uuid, mergedDevice);
                    }

                    AppLog.info("DiscoveryManager2", "merge() " + explorer.getId() + " " + result.toString(), null);
                } else {
                    AppLog.info("DiscoveryManager2", "merge() " + explorer.getId() + " noChanges uuid=" + inboundDevice.uuid, null);
                    result = null;
                }
                return result;
            }
        }

        /**
         * Copies the device. services stays null rather than empty when the entry holds no
         * services.
         */
        public final DeviceServices toResult(CacheEntry entry) {
            DeviceServices servicesResult = new DeviceServices();
            servicesResult.device = new Device(entry.device);
            for(ServiceDescription service : entry.services.values()) {
                if (servicesResult.services == null) {
                    servicesResult.services = new ArrayList();
                }
                servicesResult.services.add(service);
            }
            return servicesResult;
        }
    }

    /**
     * A null field means nothing of that kind changed. foundServices holds route types whose
     * channels were added, changed or removed, and getRoutesChanged exposes it.
     */
    public static class MergeResult {
        public Map<String, ServiceDescription> found = null;
        public List<String> foundServices = null;
        public Map<String, ServiceDescription> lost = null;
        public DeviceServices result;
        public boolean deviceChanged;

        public static void addFoundService(MergeResult result, String type) {
            if (result.foundServices == null) {
                result.foundServices = new ArrayList();
            }
            result.foundServices.add(type);
        }

        /**
         * These accessors return empty collections instead of null, so toString and callers need
         * no null checks.
         */
        public Map<String, ServiceDescription> getFoundServices() {
            return found == null ? Collections.emptyMap() : found;
        }

        public List<String> getRoutesChanged() {
            return foundServices == null ? Collections.emptyList() : foundServices;
        }

        /**
         * Reads result.device, so result must be set first. When result.services is null or its
         * size equals the found count, the list prints as <same_as_found>; otherwise every sid is
         * listed.
         */
        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer("MergeResult");
            buf.append(" uuid=");
            buf.append(result.device.uuid);
            buf.append(" acct=");
            buf.append(result.device.accountHint);
            buf.append(" deviceChanged=");
            buf.append(deviceChanged);
            buf.append(" routesChanged=");
            buf.append(getRoutesChanged());
            buf.append(" svcFound=");
            buf.append(getFoundServices().keySet());
            buf.append(" svcLost=");
            buf.append((lost == null ? Collections.emptyMap() : lost).keySet());
            buf.append(" svcs=[");
            if (result.services == null || getFoundServices().size() == result.services.size()) {
                buf.append("<same_as_found>]");
            } else {
                for(ServiceDescription svc : result.services) {
                    buf.append(svc.sid);
                    buf.append(" ");
                }
                buf.append("]");
            }
            return buf.toString();
        }
    }

    public ServiceMerger(EndpointDiscoveryService listener) {
        this.enabledTypes = new ArrayList();
        this.lock = new Object();
        this.lastNetworkId = null;
        this.listener = listener;
    }


    /**
     * Takes the outer lock and then MergeStore's writeLock. The argument is matched against
     * service ids, not device uuids.
     */
    public List<DeviceServices> getServices(String uuid) {
        synchronized(this.lock) {
            return this.merges.getServicesFor(uuid);
        }
    }

    /**
     * Excludes inet and cloud, then strips both route types from the cached devices and notifies
     * the listener about the devices that lost a route.
     */
    public void stop() {
        AppLog.info("DiscoveryManager2", "stop", null);
        synchronized(this.lock) {
            this.enabledTypes.clear();
            this.enabledTypes.add("inet");
            this.enabledTypes.add("cloud");
            notifyChanges();
        }
    }

    /**
     * Rebuilds the exclusions from prefs. With wifiEthMobile false, both inet and cloud are
     * excluded. With it true and ethernetPref false, only inet is excluded. With both true,
     * nothing is excluded and notifyChanges does nothing.
     */
    public void onNetworkEvent(NetworkPrefs prefs) {
        AppLog.debug("DiscoveryManager2", "onNetworkEvent: " + prefs, null);
        synchronized(this.lock) {
            this.enabledTypes.clear();
            if (!prefs.wifiEthMobile) {
                this.enabledTypes.add("inet");
                this.enabledTypes.add("cloud");
            } else if (!prefs.ethernetPref) {
                this.enabledTypes.add("inet");
            }
            notifyChanges();
        }
    }

    /**
     * Acts only when the local accountHint differs from the last one recorded. It pauses the
     * explorer whose id is tcomm, if there is one, and gives the listener the new local device. It
     * then strips cloud routes from every cached device and notifies the listener.
     */
    public void refreshDevice() {
        String previousNetworkId = this.lastNetworkId;
        Device localDevice = AndroidUtils.getLocalDevice(false);
        // lastNetworkId is updated before the comparison, so a second call with the same hint does
        // nothing.
        this.lastNetworkId = localDevice.accountHint;
        if (!AndroidUtils.equal(previousNetworkId, this.lastNetworkId)) {
            Explorer networkExplorer = null;
            for (Explorer explorer : PlatformCoreManager.getInstance().transportsByName.values()) {
                if ("tcomm".equals(explorer.getId())) {
                    networkExplorer = explorer;
                    break;
                }
            }
            if (networkExplorer != null) {
                networkExplorer.pause();
            }
            synchronized(this.lock) {
                this.listener.setCurrentDevice(localDevice);
                List<MergeResult> notifications = this.merges.clearCloud();
                if (!notifications.isEmpty()) {
                    this.listener.updateFromServices(notifications);
                }
            }
        }
    }

    /**
     * Both callers hold lock. An empty exclusion list skips the scan, and the listener is called
     * only when at least one device lost a route.
     */
    public final void notifyChanges() {
        List<MergeResult> notifications;
        if (!this.enabledTypes.isEmpty() && !(notifications = this.merges.removeTypes(this.enabledTypes)).isEmpty()) {
            this.listener.updateFromServices(notifications);
        }
    }

    /**
     * Results from an explorer whose type is excluded are dropped without touching the cache.
     * Otherwise the batch is merged, and the listener gets only the results that changed
     * something.
     */
    public void mergeServices(Explorer explorer, List<DeviceServices> toMerge) {
        synchronized(this.lock) {
            if (!this.enabledTypes.contains(explorer.getType())) {
                List<MergeResult> notifications = this.merges.mergeAll(explorer, toMerge);
                if (!notifications.isEmpty()) {
                    this.listener.updateFromServices(notifications);
                }
            }
        }
    }

    /**
     * Records the local device and its accountHint and clears every exclusion, so explorers of all
     * types can merge again. DiscoveryManager.startExplorers calls this on startup.
     */
    public void syncState() {
        Device localDevice = AndroidUtils.getLocalDevice(false);
        this.listener.setCurrentDevice(localDevice);
        this.lastNetworkId = localDevice.accountHint;
        synchronized(this.lock) {
            this.enabledTypes.clear();
        }
    }
}
