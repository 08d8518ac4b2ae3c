/*
 * Keeps the set of open device connections in a single shared instance, closes idle ones on a
 * timer, and refreshes their last-used times when the system clock changes. scheduleTimer and
 * cancelTimer guard the timer with lock, while connections is guarded by its own synchronized
 * wrapper. Loops over the set either hold the set's lock or work on a copy. unregister detaches
 * from the event manager, stops the timer and disconnects every connection.
 */
package endpoint.json;

import app.platform.PlatformManager;
import e.e.a.h.events.EventManager;
import e.e.a.h.listeners.ChangeListener;
import e.e.a.h.listeners.LifecycleListener;
import e.e.a.h.listeners.NetworkListener;
import e.e.a.h.listeners.ProbeListener;
import e.e.a.h.listeners.ReadyListener;
import e.e.a.h.listeners.RouteListener;
import e.e.a.h.listeners.ServiceListener;
import app.rpc.DeviceConnection;
import app.support.AppLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages connections
 */
public class ConnectionManager implements ChangeListener, ServiceListener {

    public Timer timer;
    public final Set<DeviceConnection> connections = Collections.synchronizedSet(new HashSet<DeviceConnection>());
    public final Object lock = new Object();
    /**
     * Two minutes in milliseconds: 2 * 60 * 1000 = 120000. This is also the delay before the first
     * idle check.
     */
    public int pollIntervalMs = 2 * 60 * 1000;

    // holder of the shared instance, created on first use
    public static class Holder {
        /**
         * Built when Holder is first used, and class initialization runs it exactly once
         * even across threads.
         */
        public static final ConnectionManager INSTANCE = new ConnectionManager();
    }

    /**
     * The caller's set stays locked for the whole loop; the first exception from disconnect is
     * logged and ends the loop.
     */
    public final void closeAll(Set<DeviceConnection> set) {
        synchronized (set) {
            try {
                for (DeviceConnection c : set) {
                    c.disconnect();
                }
            } catch (Exception e) {
                AppLog.warn("ConnectionManager", "Error closing all connections", e);
            }
        }
    }

    @Override
    public void onChange() {
        AppLog.debug("ConnectionManager", "Sytem time changed", null);
        // Iterating a synchronized set needs its lock held by hand, so that no thread adds or
        // removes a connection mid-loop.
        synchronized (connections) {
            for (DeviceConnection c : connections) {
                c.updateLastUsed();
            }
        }
    }

    public final void cancelTimer() {
        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
                // A cancelled Timer cannot be scheduled again, so the field is cleared and
                // scheduleTimer builds a fresh one.
                timer = null;
                AppLog.debug("ConnectionManager", "canceled timer", null);
            }
        }
    }

    public final void scheduleTimer() {
        synchronized (lock) {
            // Calling this while a timer already exists does nothing, so repeated calls never
            // stack tasks.
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new CloseConnectionTask(), pollIntervalMs, pollIntervalMs);
                AppLog.debug("ConnectionManager", "scheduled timer to run every " + pollIntervalMs, null);
            }
        }
    }

    private ConnectionManager() {
    }

    /**
     * Remove all listeners and close all connections
     */
    public void unregister() {
        EventManager eventManager = PlatformManager.getInstance().eventManager;
        if (this instanceof ReadyListener) {
            eventManager.readyListeners.remove((ReadyListener) this);
        }
        eventManager.serviceListeners.remove(this);
        if (this instanceof NetworkListener) {
            eventManager.networkListeners.remove((NetworkListener) this);
        }
        if (this instanceof ProbeListener) {
            eventManager.probeListeners.remove((ProbeListener) this);
        }
        if (this instanceof RouteListener) {
            eventManager.routeListeners.remove((RouteListener) this);
        }
        eventManager.changeListeners.remove(this);
        if (this instanceof LifecycleListener) {
            eventManager.lifecycleListeners.remove((LifecycleListener) this);
        }
        cancelTimer();
        // A copy is closed so that the disconnect calls run without the live set's lock; the live
        // set is cleared afterwards.
        closeAll(new HashSet<DeviceConnection>(connections));
        connections.clear();
    }

    public class CloseConnectionTask extends TimerTask {

        @Override
        public void run() {
            HashSet set;
            synchronized (connections) {
                // Only the copy is made under the lock. autoCloseIfIdle then runs unlocked, and
                // changes to the set during the loop do not touch the copy.
                set = new HashSet<DeviceConnection>(connections);
            }

            for (Object aSet : set) {
                DeviceConnection aConnection = (DeviceConnection) aSet;
                aConnection.autoCloseIfIdle();
            }
            AppLog.debug("ConnectionManager", "CloseConnectionTask completed: new set =" + connections, null);
        }
    }
}
