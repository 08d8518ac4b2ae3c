/*
 * Delivers events to registered listeners, keeping one synchronized set per listener kind. Callers
 * add and remove listeners directly through the public sets, and each notify method walks one set,
 * calling every listener in turn. Only the lifecycle, change and route sets have notify methods
 * here; the other four are only held. Calls follow HashSet iteration order, so no order among
 * listeners is guaranteed.
 */
package e.e.a.h.events;

import e.e.a.h.listeners.ChangeListener;
import e.e.a.h.listeners.LifecycleListener;
import e.e.a.h.listeners.NetworkListener;
import e.e.a.h.listeners.ProbeListener;
import e.e.a.h.listeners.ReadyListener;
import e.e.a.h.listeners.RouteListener;
import e.e.a.h.listeners.ServiceListener;
import app.support.AppLog;
import app.support.NetworkPrefs;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EventManager {

    public final Set<ReadyListener> readyListeners = Collections.synchronizedSet(new HashSet<>());
    public final Set<ChangeListener> changeListeners = Collections.synchronizedSet(new HashSet<>());
    public final Set<RouteListener> routeListeners = Collections.synchronizedSet(new HashSet<>());
    public final Set<LifecycleListener> lifecycleListeners = Collections.synchronizedSet(new HashSet<>());
    public final Set<NetworkListener> networkListeners = Collections.synchronizedSet(new HashSet<>());
    public final Set<ServiceListener> serviceListeners = Collections.synchronizedSet(new HashSet<>());
    public final Set<ProbeListener> probeListeners = Collections.synchronizedSet(new HashSet<>());

    public void notifyStart() {
        // Iterating a synchronizedSet needs a lock on the set itself; holding it stops concurrent
        // add or remove from breaking the loop. Listeners run while this lock is held.
        synchronized (this.lifecycleListeners) {
            for (LifecycleListener listener : this.lifecycleListeners) {
                try {
                    listener.onStart();
                } catch (Exception e) {
                    // Each call is wrapped so that a listener that throws is logged and the
                    // remaining listeners still run.
                    AppLog.error("EventManager", "Exception when calling listener :" + listener, null);
                }
            }
        }
    }

    public void notifyStop() {
        synchronized (this.lifecycleListeners) {
            for (LifecycleListener listener : this.lifecycleListeners) {
                try {
                    listener.onStop();
                } catch (Exception e) {
                    AppLog.error("EventManager", "Exception when calling listener :" + listener, null);
                }
            }
        }
    }

    public void notifyChange() {
        synchronized (this.changeListeners) {
            for (ChangeListener listener : this.changeListeners) {
                try {
                    listener.onChange();
                } catch (Exception e) {
                    AppLog.error("EventManager", "Exception when calling listener :" + listener, null);
                }
            }
        }
    }

    public void notifyRoute(NetworkPrefs event) {
        synchronized (this.routeListeners) {
            for (RouteListener listener : this.routeListeners) {
                try {
                    // The same event object is passed to every route listener.
                    listener.onRoute(event);
                } catch (Exception e) {
                    AppLog.error("EventManager", "Exception when calling listener :" + listener, null);
                }
            }
        }
    }
}
