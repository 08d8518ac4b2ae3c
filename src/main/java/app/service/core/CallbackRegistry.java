/*
 * Keeps a set of registered callbacks for each supported callback interface. The constructor
 * decides which interfaces are supported by seeding the map keys with null sets, and addCallback
 * creates a set the first time it is needed. Every add, has and remove first goes through
 * isValidCallback, which rejects null arguments and unknown interfaces. removeCallbacksMatching
 * prunes callbacks by their service description. getCallbacks returns a copy, so callers can
 * iterate without holding the registry's monitor.
 */
package app.service.core;

import app.device.rpc.CallbackData;
import app.device.rpc.ServiceDescription;

import app.support.AppLog;

import app.util.AndroidUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CallbackRegistry {
    /**
     * Keys are the supported interfaces, and a key's value stays null until the first add for it,
     * so every reader must handle a null set.
     */
    public final Map<Class<?>, Set<CallbackData>> callbacks = new HashMap<>();

    public CallbackRegistry(Class<?>[] callbackInterfaces) {
        // With no interfaces the map stays empty, so every later add, has and remove returns false
        // as unsupported.
        if (callbackInterfaces == null || callbackInterfaces.length == 0) {
            return;
        }
        for (Class<?> callbackInterface : callbackInterfaces) {
            callbacks.put(callbackInterface, null);
        }
    }

    public synchronized boolean addCallback(Class<?> callbackInterface, CallbackData deviceCallback) {
        AppLog.info3("DeviceCallbackRegistry", "Adding callback, type=" + (callbackInterface == null ? "null" : callbackInterface.getName()) + ", callback=" + AndroidUtils.describe(deviceCallback), null);
        // Null arguments or an interface that is not a key of the map make the add return false
        // without throwing.
        if (!isValidCallback(callbackInterface, deviceCallback)) {
            AppLog.debug("DeviceCallbackRegistry", "Invalid input parameters, skip addDeviceCallback", null);
            return false;
        }
        Set<CallbackData> callbacksSet = callbacks.get(callbackInterface);
        if (callbacksSet == null) {
            callbacksSet = new HashSet<>();
            callbacks.put(callbackInterface, callbacksSet);
        }
        if (deviceCallback == null) {
            throw null;
        }
        // A new CallbackData built from the argument is stored, not the argument object itself;
        // whether adding an equal callback twice leaves one entry depends on how CallbackData
        // defines equality.
        callbacksSet.add(new CallbackData(deviceCallback));
        return true;
    }

    public synchronized boolean hasCallback(Class<?> callbackInterface, CallbackData deviceCallback) {
        if (!isValidCallback(callbackInterface, deviceCallback)) {
            AppLog.debug("DeviceCallbackRegistry", "Invalid input parameters, skip addDeviceCallback", null);
            return false;
        }
        Set<CallbackData> callbacksSet = callbacks.get(callbackInterface);
        // The lookup uses the set's hashing and equals, so the answer depends on how CallbackData
        // compares, not on object identity.
        if (callbacksSet != null && callbacksSet.contains(deviceCallback)) {
            return true;
        }
        return false;
    }

    /**
     * Not synchronized, because it only reads the map's keys. It returns true only when both
     * arguments are non-null and the interface is a key of the map.
     */
    public final boolean isValidCallback(Class<?> callbackInterface, CallbackData deviceCallback) {
        if (callbackInterface == null || deviceCallback == null) {
            AppLog.debug("DeviceCallbackRegistry", "Input callback interface or device callback is null, callbackInterface=" + callbackInterface + ", deviceCallback=" + AndroidUtils.describe(deviceCallback), null);
            return false;
        } else if (!callbacks.containsKey(callbackInterface)) {
            AppLog.debug("DeviceCallbackRegistry", "Input callback interface is not supported, callbackInterface=" + callbackInterface + ", deviceCallback=" + AndroidUtils.describe(deviceCallback), null);
            return false;
        } else {
            return true;
        }
    }

    public synchronized boolean removeCallback(Class<?> callbackInterface, CallbackData deviceCallback) {
        AppLog.info3("DeviceCallbackRegistry", "Removing callback, type=" + (callbackInterface == null ? "null" : callbackInterface.getName()) + ", callback=" + AndroidUtils.describe(deviceCallback), null);
        if (!isValidCallback(callbackInterface, deviceCallback)) {
            AppLog.debug("DeviceCallbackRegistry", "Invalid input parameters, skip addDeviceCallback", null);
            return false;
        }
        Set<CallbackData> callbacksSet = callbacks.get(callbackInterface);
        // Returns false when nothing was ever added for the interface (the set is still null) or
        // when the callback is absent; a set emptied by removals stays in the map.
        return callbacksSet != null && callbacksSet.remove(deviceCallback);
    }

    /**
     * Drops every callback whose service description is missing, whose service id is empty, or
     * whose id contains the pattern; with an empty or null pattern only the first two kinds are
     * removed.
     */
    public synchronized void removeCallbacksMatching(String pattern) {
        for (Map.Entry<Class<?>, Set<CallbackData>> entry : callbacks.entrySet()) {
            Set<CallbackData> callbacksSet;
            Class<?> callbackInterface = entry.getKey();
            callbacksSet = entry.getValue();
            if (callbacksSet == null) {
                continue;
            }
            // Removal goes through the iterator, because removing from a HashSet directly while
            // iterating it would throw ConcurrentModificationException.
            Iterator<CallbackData> iter = callbacksSet.iterator();
            while (iter.hasNext()) {
                CallbackData deviceCallback = iter.next();
                ServiceDescription description = deviceCallback.callbackService;
                if (description != null) {
                    String serviceId = description.sid;
                    // Callbacks without a service id, or whose id contains the pattern, are dropped
                    if (AndroidUtils.isEmpty(serviceId) || (!AndroidUtils.isEmpty(pattern) && serviceId.contains(pattern))) {
                        AppLog.info3("DeviceCallbackRegistry", "Removing device callback, callbackInterface=" + (callbackInterface == null ? "null" : callbackInterface.getName()) + ", deviceCallback=" + AndroidUtils.describe(deviceCallback), null);
                        iter.remove();
                    }
                } else {
                    // A callback with no service description is dropped whatever the pattern is.
                    AppLog.info3("DeviceCallbackRegistry", "Removing device callback, callbackInterface=" + (callbackInterface == null ? "null" : callbackInterface.getName()) + ", deviceCallback=" + AndroidUtils.describe(deviceCallback), null);
                    iter.remove();
                }
            }
        }
    }

    public synchronized Set<CallbackData> getCallbacks(Class<?> callbackInterface) {
        if (callbackInterface == null) {
            AppLog.info3("DeviceCallbackRegistry", "Input callback interface or device callback is null", null);
            // A null interface, an unsupported interface and an interface with no callbacks all
            // yield the immutable empty set.
            return Collections.emptySet();
        } else if (!callbacks.containsKey(callbackInterface)) {
            return Collections.emptySet();
        }
        Set<CallbackData> callbacksSet = callbacks.get(callbackInterface);
        if (callbacksSet == null || callbacksSet.isEmpty()) {
            return Collections.emptySet();
        }
        AppLog.debug("DeviceCallbackRegistry", "Interface=" + callbackInterface.getName() + " has callbacks=" + callbacksSet.size(), null);
        // A snapshot copy, so later adds or removes do not change the set the caller is iterating.
        return new HashSet<>(callbacksSet);
    }
}
