/*
 * Keeps the discovery state for one remote device: a shared copy of the device's descriptive
 * fields, the service descriptions it advertises, and an enabled flag plus a private Device record
 * for each explorer that has seen it. updateService turns an explorer on and merges what it
 * reported through mergeRecord. Routes of the "inet" type go into that explorer's own record, and
 * other route types go onto the shared device. disableService turns an explorer off, and
 * syncInetStatus also turns off explorers whose inet route differs from the removed one.
 * resolveActive, resolveFor and getActiveDevice then build a Device carrying the inet route of the
 * highest-priority explorer. Most methods lock on the instance, and the unsynchronized helpers are
 * mostly called from inside locked ones.
 */
package app.discovery;

import app.device.rpc.CapabilityInfo;
import app.device.rpc.ChannelInfo;
import app.device.rpc.Device;
import app.device.rpc.ExtendedInfo;
import app.device.rpc.ServiceDescription;
import app.device.rpc.Visibility;
import app.platform.registrar.PlatformCoreManager;
import app.support.AppLog;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class DeviceServicesRecord {
    /**
     * Returned by mergeRecord: mUpdated is true when any field or route changed, and mFoundInet is
     * true when the source explorer's type was "inet", so its routes went into that explorer's own
     * record.
     */
    public static class UpdateResult {
        public boolean mFoundInet;
        public boolean mUpdated;

        public UpdateResult(boolean wasUpdated, boolean foundInet) {
            this.mUpdated = wasUpdated;
            this.mFoundInet = foundInet;
        }
    }

    /**
     * Shared device copy whose scalar and extended fields mergeRecord overwrites; its routes start
     * out null and only hold non-inet routes.
     */
    public Device deviceInfo;
    /**
     * Keyed by ServiceDescription.sid.
     */
    public final Map<String, ServiceDescription> services;
    /**
     * Keyed by explorer id; a missing key counts as disabled.
     */
    public final Map<String, Boolean> enabled;
    /**
     * One Device per explorer id, created lazily by recordFor, holding the inet routes that
     * explorer reported.
     */
    public Map<String, Device> records;
    // Explorer ids, most preferred first.
    public LinkedList<String> priorities;

    /**
     * Returns true when the sid is new or the stored description is not equal to the given one,
     * and false when an equal description is already stored.
     */
    public synchronized boolean addService(ServiceDescription s) {
        String sid = s.sid;
        if (services.containsKey(sid)) {
            ServiceDescription old = services.get(sid);
            if (!old.equals(s)) {
                services.put(sid, s);
                return true;
            }
            return false;
        } else {
            services.put(sid, s);
            return true;
        }
    }

    /**
     * Compares the given device's inet route with each explorer record and sets the enabled flag
     * to false for every explorer whose route differs under sameInfo. This can add false entries
     * for records that had no flag before, and nothing happens while deviceInfo is null.
     */
    public synchronized void syncInetStatus(Device deviceInfo) {
        if (this.deviceInfo != null) {
            ChannelInfo newInet = getExtraInfo(deviceInfo, "inet");
            for (Entry<String, Device> e : this.records.entrySet()) {
                if (!sameInfo(newInet, getExtraInfo(e.getValue(), "inet"))) {
                    this.enabled.put(e.getKey(), Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Never returns null: an unknown id gets an empty Device that is stored, so later lookups and
     * snapshot see it.
     */
    public final synchronized Device recordFor(String id) {
        Device m;
        m = this.records.get(id);
        if (m == null) {
            m = new Device();
            this.records.put(id, m);
        }
        return m;
    }

    public synchronized ServiceDescription getService(String deviceId) {
        return this.services.get(deviceId);
    }

    /**
     * Union of the transport types of all enabled explorers. Ids with no registered explorer add
     * nothing.
     */
    public final Set<String> getEnabledNames() {
        Set<String> rv = new HashSet();
        for (String k : this.enabled.keySet()) {
            if (this.enabled.get(k).booleanValue()) {
                rv.addAll(getServiceNames(k));
            }
        }
        return rv;
    }

    public synchronized List<ServiceDescription> getServices() {
        List<ServiceDescription> rv = new ArrayList();
        rv.addAll(this.services.values());
        return rv;
    }

    /**
     * addFirst in reverse order leaves the list as [mdns, tclocal]. promote only reorders ids
     * already present, so these are the only ids ranked.
     */
    public final synchronized void resetPriorities() {
        this.priorities.clear();
        this.priorities.addFirst("tclocal");
        this.priorities.addFirst("mdns");
    }

    /**
     * A local device counts as enabled even when no explorer flag is set.
     */
    public synchronized boolean hasEnabled() {
        if (AndroidUtils.isLocalDevice(this.deviceInfo)) {
            return true;
        }
        for (String k : this.enabled.keySet()) {
            if (this.enabled.get(k).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the enabled explorer ids rather than their transport types.
     */
    public final Set<String> getEnabledKeys() {
        Set<String> enabledIds = new HashSet(this.enabled.keySet().size());
        for (String id : this.enabled.keySet()) {
            if (this.enabled.get(id).booleanValue()) {
                enabledIds.add(id);
            }
        }
        return enabledIds;
    }

    public synchronized boolean isEnabled(String id) {
        Boolean bool;
        if (this.enabled.containsKey(id)) {
            bool = this.enabled.get(id);
        } else {
            bool = Boolean.FALSE;
        }
        return bool.booleanValue();
    }

    /**
     * Starts from resolveActive. When anything is enabled, it removes routes keyed by the enabled
     * explorers' transport types, so an inet route set by resolveActive is dropped whenever an
     * enabled explorer has type "inet".
     */
    public synchronized Device getActiveDevice() {
        Device m = resolveActive();
        if (!hasEnabled()) {
            return m;
        }
        for (String name : getEnabledNames()) {
            m.routes.remove(name);
        }
        return m;
    }

    /**
     * Looks the id up in the platform's transport table and returns a one-element list with that
     * explorer's type, or an empty immutable list when no explorer is registered under it.
     */
    public final List<String> getServiceNames(String serviceId) {
        Explorer explorer = PlatformCoreManager.getInstance().transportsByName.get(serviceId);
        if (explorer != null) {
            List<String> names = new ArrayList<>();
            names.add(explorer.getType());
            return names;
        }
        return Collections.emptyList();
    }

    public synchronized boolean removeService(String deviceId) {
        if (!this.services.containsKey(deviceId)) {
            return false;
        }
        this.services.remove(deviceId);
        return true;
    }

    /**
     * Returns nothing unless the enabled state matches online. For a local device it skips null
     * entries, blank or empty sids, and services flagged LOCAL or HIDDEN; for any other device it
     * returns every stored description.
     */
    public synchronized List<ServiceDescription> getServicesByState(boolean online) {
        List<ServiceDescription> services = new ArrayList();
        if (hasEnabled() == online) {
            if (AndroidUtils.isLocalDevice(this.deviceInfo)) {
                for (ServiceDescription s : this.services.values()) {
                    if (s != null) {
                        String name = s.sid;
                        if (!(AndroidUtils.isBlank(name) || AndroidUtils.isEmpty(name))) {
                            if (!AndroidUtils.hasAnyFlag(s.accessLevel, new Visibility[]{Visibility.LOCAL, Visibility.HIDDEN})) {
                                services.add(s);
                            }
                        }
                    }
                }
            } else {
                services.addAll(this.services.values());
            }
        }
        return services;
    }

    /**
     * Returns true if the explorer was newly enabled or the merge changed something. An explorer
     * other than tclocal moves to the front of the priorities only on the call that enables it and
     * only when it reported inet routes. mergeRecord returns no change while deviceInfo is null.
     */
    public synchronized boolean updateService(Explorer service, Device updateTo) {
        boolean serviceWasEnabled = setEnabled(service.getId(), Boolean.TRUE);
        UpdateResult mergeResult = mergeRecord(service, this.deviceInfo, updateTo, this);
        if (serviceWasEnabled && mergeResult.mFoundInet && !"tclocal".equals(service.getId())) {
            promote(service.getId());
        }
        return (serviceWasEnabled || mergeResult.mUpdated) ? true : false;
    }

    /**
     * Returns false when the explorer was not enabled. Otherwise its record's inet route becomes
     * the reference for syncInetStatus, which can also disable other explorers.
     */
    public synchronized boolean disableService(Explorer service) {
        String type = service.getId();
        if (!this.enabled.containsKey(type) || !this.enabled.get(type).booleanValue()) {
            return false;
        }
        this.enabled.put(type, Boolean.FALSE);
        if (this.records.containsKey(type)) {
            // Passes the disabled explorer's own record, so only explorers whose inet route
            // differs from it are turned off.
            syncInetStatus(this.records.get(type));
        }
        return true;
    }

    /**
     * Returns null when the enabled state does not match online, even if the service exists.
     */
    public synchronized ServiceDescription getServiceIf(boolean online, String serviceId) {
        if (hasEnabled() != online) {
            return null;
        }
        return this.services.get(serviceId);
    }

    /**
     * Adds 1 to a counter named "INET_DISCOVERY_" followed by the given value, which setEnabled
     * passes as the explorer id.
     */
    public final void recordDiscoveryEvent(String serviceType) {
        AppLog.recordMetric(null, String.format("%s%s", new Object[]{"INET_DISCOVERY_", serviceType}), AppLog.LogSink.MetricType.COUNTER, 1.0d);

    }

    /**
     * Returns true only when the stored flag actually changes; enable must not be null because it
     * is unboxed.
     */
    public final synchronized boolean setEnabled(String key, Boolean enable) {
        boolean rv;
        if (isEnabled(key) != enable.booleanValue()) {
            // The set of enabled inet explorers is taken before the flag changes so it can be
            // compared afterwards.
            SortedSet<String> prev = getEnabledServicesFor("inet");
            this.enabled.put(key, enable);
            boolean same = false;
            try {
                if (enable.booleanValue() && getServiceNames(key).contains("inet")) {
                    recordDiscoveryEvent(key);
                }
                SortedSet<String> next = getEnabledServicesFor("inet");
                // Only the size is compared: enabling one inet explorer while another is disabled
                // elsewhere would not be seen here, because each call changes one key and so
                // changes the count by at most one.
                if (prev.size() == next.size()) {
                    same = true;
                }
                if (!same) {
                    logExplorers(next);
                }
            } catch (Exception e) {
                AppLog.debug("DeviceServicesRecord", "Caught error when generating ", e);
            }
            rv = true;
        } else {
            rv = false;
        }
        return rv;
    }

    /**
     * Logs "INET_EXPLORERS_" followed by the ids joined with a trailing "_" and then the group
     * indexes joined with ".". For sorted ids a, b, c, suppose sameInfo rejects b against a and c
     * against b but accepts c against a. The event is "INET_EXPLORERS_a_b_c_0.1.0". An empty set
     * logs "INET_EXPLORERS_NONENONE".
     */
    public final void logExplorers(SortedSet<String> enabledServices) {
        StringBuilder list = new StringBuilder();
        if (enabledServices.size() == 0) {
            list.append("NONE");
        } else {
            for (String id : enabledServices) {
                list.append(id).append("_");
            }
        }
        StringBuilder groups = new StringBuilder();
        if (enabledServices.size() == 0) {
            groups.append("NONE");
        } else {
            // Inet routes are gathered in the set's sorted order; recordFor creates an empty
            // record for any id that lacks one, whose inet route is then null.
            ChannelInfo[] rst = new ChannelInfo[enabledServices.size()];
            int i = 0;
            for (String id2 : enabledServices) {
                rst[i] = getExtraInfo(recordFor(id2), "inet");
                i++;
            }
            // Each explorer gets the index of the first earlier explorer that sameInfo accepts, else its own index.
            int[] groupi = new int[enabledServices.size()];
            int length = groupi.length;
            for (i = 0; i < length; i++) {
                groupi[i] = i;
                boolean found = false;
                for (int j = 0; j < i && !found; j++) {
                    if (sameInfo(rst[i], rst[j])) {
                        groupi[i] = j;
                        found = true;
                    }
                }
                // Separators go between indexes only, unlike the ids above, which each get a
                // trailing "_".
                if (i != 0) {
                    groups.append(".");
                }
                groups.append(groupi[i]);
            }
        }
        AppLog.recordMetric(null, String.format("%s%s%s", new Object[]{"INET_EXPLORERS_", list, groups}), AppLog.LogSink.MetricType.COUNTER, 1.0d);
    }

    /**
     * Edits d in place and returns it. Any route whose key is not the transport type of an enabled
     * explorer is removed. A device with no routes is only logged and returned unchanged.
     */
    public final Device pruneToEnabled(Device d) {
        if (d.getRoutesSize() == 0) {
            AppLog.debug("DeviceServicesRecord", AndroidUtils.describe(this.deviceInfo) + " is enabled but it does not have any routes.", null);
            return d;
        }
        Map<String, ChannelInfo> routes = d.routes;
        Set<String> enabledTypes = getEnabledNames();
        Iterator<Entry<String, ChannelInfo>> itr = routes.entrySet().iterator();
        while (itr.hasNext()) {
            if (!enabledTypes.contains(((Entry) itr.next()).getKey())) {
                itr.remove();
            }
        }
        return d;
    }

    /**
     * Example: with priorities [mdns, tclocal] and enabled {mdns=false, tclocal=true}, the enabled
     * ids are {tclocal}, so tclocal's inet route is used. If both were false, the fallback over
     * all flagged ids picks mdns. If no ranked id has a flag, the copy has no inet route added.
     */
    public final synchronized Device resolveActive() {
        Device rv = new Device(this.deviceInfo);
        Set<String> nonLocal = getEnabledKeys();
        String active = firstPriorityIn(nonLocal);
        if (active == null) {
            active = firstPriorityIn(this.enabled.keySet());
        }
        if (active != null) {
            rv.putToRoutes("inet", getExtraInfo(recordFor(active), "inet"));
        }
        return rv;
    }

    /**
     * A null first argument matches a null second argument or one equal to a default-constructed
     * ChannelInfo; otherwise a copy of i1 is compared with i2 through AndroidUtils.equal.
     */
    public static boolean sameInfo(ChannelInfo i1, ChannelInfo i2) {
        return i1 == null ? i2 == null || AndroidUtils.equal(new ChannelInfo(), i2) : AndroidUtils.equal(new ChannelInfo(i1), i2);
    }

    /**
     * Returns null for a null device, null or empty routes, or a missing key.
     */
    public final ChannelInfo getExtraInfo(Device d, String k) {
        if (d == null) {
            return null;
        }
        Map<String, ChannelInfo> routes = d.routes;
        if (routes == null || routes.size() == 0) {
            return null;
        }
        return routes.get(k);
    }

    /**
     * active with something enabled gives the pruned device, active with nothing enabled gives
     * null, and inactive gives the unpruned resolveActive result.
     */
    public synchronized Device resolveFor(boolean active) {
        Device d = resolveActive();
        if (hasEnabled() && active) {
            return pruneToEnabled(d);
        }
        if (active) {
            return null;
        }
        return d;
    }

    /**
     * Ids not already in the list are ignored rather than added.
     */
    public final synchronized void promote(String explorerId) {
        if (this.priorities.remove(explorerId)) {
            this.priorities.addFirst(explorerId);
        }
    }

    /**
     * Static so it can run without a record; existing is the shared device being updated in place.
     * A null existing or newInfo gives (false, false) with nothing changed.
     */
    public static UpdateResult mergeRecord(Explorer src, Device existing, Device newInfo, DeviceServicesRecord services) {
        Device n = newInfo;
        if (n == null || existing == null) {
            return new UpdateResult(false, false);
        }
        boolean updated = false;
        if (!AndroidUtils.equal(existing.friendlyName, n.friendlyName)) {
            existing.friendlyName = n.friendlyName;
            updated = true;
        }
        if (!AndroidUtils.equal(existing.deviceType, n.deviceType)) {
            existing.deviceType = n.deviceType;
            updated = true;
        }
        if (!AndroidUtils.equal(existing.accountHint, n.accountHint)) {
            existing.accountHint = n.accountHint;
            updated = true;
        }
        if (existing.protocolVersion != n.protocolVersion) {
            existing.setProtocolVersion(n.protocolVersion);
            updated = true;
        }
        ExtendedInfo ne = n.extendedInfo;
        boolean exInfoAltered;
        // A null new extended info keeps the old one, and a null old one is replaced by the new
        // object itself rather than a field-by-field copy.
        if (ne == null) {
            AppLog.debug("WPDeviceUtil", "updateDeviceExtendedInfo: new ExInfo is null, keeping old.", null);
            exInfoAltered = false;
        } else {
            ExtendedInfo original = existing.extendedInfo;
            if (original == null) {
                AppLog.debug("WPDeviceUtil", "updateDeviceExtendedInfo: old ExInfo is null, replacing with new.", null);
                exInfoAltered = true;
                existing.extendedInfo = n.extendedInfo;
            } else {
                boolean updatedExtendedInfo = false;
                if (!AndroidUtils.equal(original.deviceClassMajor, ne.deviceClassMajor)) {
                    original.deviceClassMajor = ne.deviceClassMajor;
                    updatedExtendedInfo = true;
                }
                if (!AndroidUtils.equal(original.deviceClassMinor, ne.deviceClassMinor)) {
                    original.deviceClassMinor = ne.deviceClassMinor;
                    updatedExtendedInfo = true;
                }
                if (!AndroidUtils.equal(original.manufacturer, ne.manufacturer)) {
                    original.manufacturer = ne.manufacturer;
                    updatedExtendedInfo = true;
                }
                if (!AndroidUtils.equal(original.model, ne.model)) {
                    original.model = ne.model;
                    updatedExtendedInfo = true;
                }
                if (!AndroidUtils.equal(original.osMajor, ne.osMajor)) {
                    original.osMajor = ne.osMajor;
                    updatedExtendedInfo = true;
                }
                if (!AndroidUtils.equal(original.osMinor, ne.osMinor)) {
                    original.osMinor = ne.osMinor;
                    updatedExtendedInfo = true;
                }
                CapabilityInfo newCaps = ne.capabilities;
                Map<String, String> newValues = newCaps != null ? newCaps.values : null;
                // Capability merge example: old {a=1, b=2} and new {b=3, c=4} become {a=1, b=3,
                // c=4} with an update reported. Keys present only in the old map are kept, an
                // empty new map keeps the old one, and an empty old map is replaced by the new
                // CapabilityInfo object.
                if (newValues == null || newValues.isEmpty()) {
                    AppLog.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: new dictionary is empty, keeping old.", null);
                } else {
                    CapabilityInfo originaCapabilitiesInfo = original.capabilities;
                    Map<String, String> originalCaps = originaCapabilitiesInfo != null ? originaCapabilitiesInfo.values : null;
                    if (originalCaps != null && !originalCaps.isEmpty()) {
                        boolean capabilitiesHasUpdate = false;
                        for (String key : newValues.keySet()) {
                            String newVal = newValues.get(key);
                            String origVal = originalCaps.get(key);
                            if (!AndroidUtils.equal(origVal, newVal)) {
                                if (originaCapabilitiesInfo.values == null) {
                                    originaCapabilitiesInfo.values = new HashMap();
                                }
                                originaCapabilitiesInfo.values.put(key, newVal);
                                AppLog.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: updating value for key=" + key + " from=" + origVal + " to=" + newVal, null);
                                capabilitiesHasUpdate = true;
                            }
                        }
                        updatedExtendedInfo |= capabilitiesHasUpdate;
                    } else {
                        AppLog.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: old dictionary is empty, replacing with new.", null);
                        original.capabilities = ne.capabilities;
                        updatedExtendedInfo = true;
                    }
                }
                exInfoAltered = updatedExtendedInfo;
            }
        }
        updated |= exInfoAltered;
        boolean foundInet = false;
        String serviceType = src.getType();
        // Without a record to hold per-explorer routes, or for a non-inet source, routes are
        // applied to the shared device.
        if (services == null || !"inet".equals(serviceType)) {
            updated = AndroidUtils.updateRecord(existing, n, serviceType, true) | updated;
        } else {
            // inet routes are kept per explorer rather than on the shared device
            foundInet = true;
            // Reassigning existing here leaves the shared device's routes untouched and writes
            // into the explorer's own record instead.
            existing = services.recordFor(src.getId());
            updated = AndroidUtils.updateRecord(existing, n, serviceType, true) | updated;
        }
        return new UpdateResult(updated, foundInet);
    }

    /**
     * Returns enabled explorer ids, not types, whose registered explorer has the given type, in
     * natural string order. This order fixes the id order and group indexes in logExplorers.
     */
    public final SortedSet<String> getEnabledServicesFor(String serviceType) {
        Set<String> enabledIds = getEnabledKeys();
        TreeSet<String> desiredIds = new TreeSet();
        for (String k : enabledIds) {
            if (getServiceNames(k).contains(serviceType)) {
                desiredIds.add(k);
            }
        }
        return desiredIds;
    }

    /**
     * Builds a new device whose routes map each explorer id to one of the routes in that
     * explorer's record; if a record holds several routes, the one iterated last is kept. Routes
     * on the shared device are added afterwards and replace any entry with the same key.
     */
    public synchronized Device snapshot() {
        Device m = new Device(this.deviceInfo);
        Map<String, ChannelInfo> routes = new HashMap();
        for (Entry<String, Device> e : this.records.entrySet()) {
            Map<String, ChannelInfo> km = e.getValue().routes;
            if (km != null) {
                for (Entry<String, ChannelInfo> kv : km.entrySet()) {
                    routes.put(e.getKey(), kv.getValue());
                }
            }
        }
        if (this.deviceInfo.routes != null) {
            for (Entry<String, ChannelInfo> kv2 : this.deviceInfo.routes.entrySet()) {
                routes.put(kv2.getKey(), kv2.getValue());
            }
        }
        m.routes = routes;
        return m;
    }

    /**
     * Walks the priorities in order and returns the first one found in keys, or null; ids that are
     * not in priorities are never returned.
     */
    public final synchronized String firstPriorityIn(Set<String> keys) {
        for (String t : this.priorities) {
            if (keys.contains(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * The device copy has its routes cleared so that inet routes live only in the per-explorer
     * records. A null device leaves deviceInfo null, and a non-null servedFrom seeds the services
     * map under its sid.
     */
    public DeviceServicesRecord(Device somewhere, ServiceDescription servedFrom) {
        if (somewhere != null) {
            this.deviceInfo = new Device(somewhere);
            this.deviceInfo.routes = null;
        }
        this.services = new HashMap();
        if (servedFrom != null) {
            this.services.put(servedFrom.sid, servedFrom);
        }
        this.enabled = new HashMap();
        this.records = new HashMap();
        this.priorities = new LinkedList();
        resetPriorities();
    }
}
