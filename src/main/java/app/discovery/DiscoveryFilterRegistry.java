/*
 * Keeps, for each discovery type, a list of filter callback data and a map entry for callbacks, in
 * concurrent maps whose lists are copy-on-write so readers can iterate without locking. Adding or
 * removing a filter locks on filtersByType, so creating a missing list and dropping an empty one
 * happen as single steps. When the last filter of a type is removed, the type is dropped from both
 * maps. hasNonLocalType instead locks on the registry instance, so it does not exclude those
 * updates and relies on the concurrent map's iteration.
 */
package app.discovery;

import app.device.rpc.Callback;
import app.device.rpc.CallbackData;
import app.discovery.type.DiscoveryType;
import app.support.AppLog;
import app.util.AndroidUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryFilterRegistry {
    public ConcurrentMap<DiscoveryType, List<CallbackData>> filtersByType = new ConcurrentHashMap<>();
    public ConcurrentMap<DiscoveryType, List<Callback>> callbacksByType = new ConcurrentHashMap<>();

    /**
     * Adding the same callback data twice, as judged by equals, keeps a single entry.
     */
    public void addFilter(DiscoveryType type, CallbackData callback) {
        AppLog.debug("DiscoveryFilterRegistry", String.format("addFilter: %s, %s", new Object[]{type, AndroidUtils.describe(callback)}), null);
        synchronized (this.filtersByType) {
            List<CallbackData> callbacks = (List) this.filtersByType.get(type);
            if (callbacks == null) {
                AppLog.debug("DiscoveryFilterRegistry", String.format("addFilter: creating new list for %s", new Object[]{type}), null);
                callbacks = new CopyOnWriteArrayList();
                this.filtersByType.put(type, callbacks);
            }
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
            AppLog.debug("DiscoveryFilterRegistry", String.format("addFilter: %s, adding %s, has %d", new Object[]{type, AndroidUtils.describe(callback), Integer.valueOf(callbacks.size())}), null);
        }
    }

    /**
     * Returns true when the type has no filters left, including when it had no list at all; the
     * emptied list is removed from the map so getFilters falls back to an empty list.
     */
    public final boolean removeAndCheckEmpty(DiscoveryType type, CallbackData callback) {
        synchronized (this.filtersByType) {
            List<CallbackData> callbacks = (List) this.filtersByType.get(type);
            if (callbacks == null) {
                return true;
            }
            callbacks.remove(callback);
            AppLog.debug("DiscoveryFilterRegistry", String.format("removeCallback: %s, removing %s, has %d", new Object[]{type, AndroidUtils.describe(callback), Integer.valueOf(callbacks.size())}), null);
            if (callbacks.isEmpty()) {
                this.filtersByType.remove(type);
                AppLog.debug("DiscoveryFilterRegistry", String.format("removeCallback, removed entry: %s", new Object[]{type}), null);
                return true;
            }
            return false;
        }
    }

    public void removeFilter(DiscoveryType type, CallbackData callback) {
        AppLog.debug("DiscoveryFilterRegistry", String.format("removeFilter: %s, %s", new Object[]{type, AndroidUtils.describe(callback)}), null);
        synchronized (this.filtersByType) {
            // The nested lock on the same map is reentrant, so removing the filter and clearing
            // the callbacks for the type happen together.
            if (removeAndCheckEmpty(type, callback)) {
                this.callbacksByType.remove(type);
            }
        }
    }

    /**
     * True when any type with registered filters is not a same-account type.
     */
    public synchronized boolean hasNonLocalType() {
        for (DiscoveryType type : this.filtersByType.keySet()) {
            if (!type.isSameAccount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored list itself, not a copy, so later adds show through it; a type with no
     * filters gets an empty immutable list.
     */
    public List<CallbackData> getFilters(DiscoveryType type) {
        List<CallbackData> callbacks = (List) this.filtersByType.get(type);
        if (callbacks == null) {
            return Collections.emptyList();
        }
        return callbacks;
    }
}
