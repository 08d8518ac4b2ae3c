/*
 * Tracks the listeners bound to a process-wide platform and moves the platform through STOPPED,
 * STARTING and RUNNING. The static bind and unbind check their arguments and forward to a lazily
 * created singleton. bindSdk and unbindSdk change state under the lock and hand the start or stop
 * work to ThreadUtils.runOnMainThread instead of doing it inline. Listener events go out the same
 * way, through ListenerNotifier. A bind that finds the platform STOPPED starts it, and removing
 * the last listener while the platform is not stopped stops it.
 */
package app.service.core.platform;

import android.content.Context;

import app.platform.HostContext;

import app.support.AppLog;
import app.support.ThreadUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class WhisperLinkManager {

    /**
     * Delivers one event to the listeners: 1 is connected, 2 is disconnected, 3 is a state change
     * carrying eventArg, and 4 is an error carrying eventArg; any other number does nothing.
     */
    public class ListenerNotifier implements Runnable {
        public final int eventType;
        public final int eventArg;

        public ListenerNotifier(int staticType, int arg) {
            eventType = staticType;
            eventArg = arg;
        }

        @Override
        public void run() {
            // Iterates a copy-on-write snapshot, so listeners added or removed during delivery do
            // not disturb this loop.
            for (PlatformListener listener : listeners) {
                try {
                    switch (eventType) {
                        case 1:
                            listener.onConnected();
                            break;
                        case 2:
                            listener.onDisconnected();
                            break;
                        case 3:
                            listener.onStateChanged(eventArg);
                            break;
                        case 4:
                            listener.onError(eventArg);
                            break;
                        default:
                    }
                } catch (Exception e) {
                    // A listener that throws is logged, and the remaining listeners still receive
                    // the event.
                    AppLog.error("WhisperLinkPlatform", "WhisperLinkPlatformListener error", e);
                }
            }
        }
    }

    public enum PlatformState {
        STOPPED, STARTING, RUNNING
    }

    public static class InstanceHolder {
        /**
         * Created on first use of InstanceHolder by JVM class initialisation, which makes the
         * creation thread-safe without explicit locking.
         */
        public static final WhisperLinkManager instance = new WhisperLinkManager(null);
    }

    public String packageName;
    /**
     * Guards state, packageName and the bind and unbind decisions; PlatformStartTask also takes
     * this lock before it updates state.
     */
    public Object lock;
    public PlatformState state;
    public final Set<PlatformListener> listeners;
    public HostContext.PlatformCallback platformCallback;

    public WhisperLinkManager(PlatformAdapter adapter) {
        this.packageName = "";
        this.lock = new Object();
        this.state = PlatformState.STOPPED;
        // Copy-on-write, so ListenerNotifier can iterate it on another thread while bind and
        // unbind change it.
        this.listeners = new CopyOnWriteArraySet<>();
        this.platformCallback = new PlatformAdapter(this);
    }

    public final boolean bindSdk(Context context, PlatformListener listener) {
        synchronized (this.lock) {
            // Each bind overwrites the package name, so it always reflects the most recent caller.
            this.packageName = context.getPackageName();
            AppLog.info3("WhisperLinkPlatform", "bindSdk: app=" + this.packageName, null);
            boolean result = false;

            HostContext hostContext = new HostContext(context);

            try {
                // The set ignores duplicates, so binding the same listener twice keeps one entry
                // and a single unbind removes it.
                if (!this.listeners.contains(listener)) {
                    this.listeners.add(listener);
                }
                // The switch uses the ordinal, so these cases depend on the enum order STOPPED=0,
                // STARTING=1, RUNNING=2; reordering the enum would break them.
                switch (this.state.ordinal()) {
                    case 0:
                        AppLog.debug("WhisperLinkPlatform", "bindSdk: starting platform", null);
                        // State becomes STARTING before the task is queued, so a second bind in
                        // the meantime only reports success and does not start the platform again.
                        this.state = PlatformState.STARTING;
                        ThreadUtils.runOnMainThread("WhisperLinkPlatform_start", new PlatformStartTask(this, hostContext));
                        result = true;
                        break;

                    case 1:
                        AppLog.debug("WhisperLinkPlatform", "bindSdk: already is starting", null);
                        result = true;
                        break;

                    case 2:
                        AppLog.debug("WhisperLinkPlatform", "bindSdk: already started", null);
                        // A listener that joins a platform that is already running gets its own
                        // connected callback, because the start-up event has already been sent.
                        notifyConnected(listener);
                        result = true;
                        break;

                    default:
                        AppLog.error("WhisperLinkPlatform", "bindSdk: unrecognized platform state:" + this.state, null);
                        result = false;
                        break;
                }
            } catch (Exception e) {
                AppLog.error("WhisperLinkPlatform", "bindSdk: error initializing PlatformManager.", e);
                // Resetting to STOPPED lets the next bind try to start again; the listener added
                // above stays in the set.
                this.state = PlatformState.STOPPED;
                result = false;
            }

            AppLog.info3("WhisperLinkPlatform", "bindSdk: done, result=" + result, null);
            return result;
        }
    }

    public final boolean unbindSdk(PlatformListener listener) {
        synchronized (this.lock) {
            AppLog.info3("WhisperLinkPlatform", "unbindSdk: app=" + this.packageName, null);
            boolean result = true;

            if (!this.listeners.contains(listener)) {
                // Unbinding a listener that is not bound throws instead of returning false.
                throw new IllegalArgumentException("Given listener is not currently bound to CalbeDor.");
            }
            try {
                this.listeners.remove(listener);
                // A stop is scheduled only when the last listener leaves and the state is not
                // STOPPED; STARTING counts as not stopped.
                if (this.state == PlatformState.STOPPED) {
                    AppLog.debug("WhisperLinkPlatform", "unbindSdk: already stopped", null);
                } else if (this.listeners.isEmpty()) {
                    AppLog.debug("WhisperLinkPlatform", "unbindSdk: stopping platform", null);
                    // Setting STOPPED before the stop task runs also stops a pending start task
                    // from marking the platform RUNNING, since that task checks for STOPPED.
                    this.state = PlatformState.STOPPED;
                    ThreadUtils.runOnMainThread("WhisperLinkPlatform_stop", new PlatformStopTask(this));
                }
            } catch (Exception e) {
                AppLog.error("WhisperLinkPlatform", "unbindSdk: Failed to stop platform.", e);
                result = false;
            }

            AppLog.info3("WhisperLinkPlatform", "unbindSdk: done, result=" + result, null);
            return result;
        }
    }

    /**
     * Static entry point that works on the singleton; a null listener is rejected before any
     * locking.
     */
    public static boolean unbind(PlatformListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("WhisperLinkPlatformListener cannot be null");
        }
        return InstanceHolder.instance.unbindSdk(listener);
    }

    public static boolean bind(Context context, PlatformListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("WhisperLinkPlatformListener cannot be null");
        }
        Context applicationContext = context.getApplicationContext();
        return InstanceHolder.instance.bindSdk(applicationContext, listener);
    }

    /**
     * Only queues a ListenerNotifier. It synchronizes on the manager object itself, which is a
     * different monitor from lock.
     */
    public final synchronized void notifyListeners(int staticType, int arg) {
        ThreadUtils.runOnMainThread("WhisperLinkPlatform_callbk", new ListenerNotifier(staticType, arg));
    }

    /**
     * Sends onConnected only to the given listener, whereas notifyListeners reaches every
     * listener.
     */
    public final synchronized void notifyConnected(PlatformListener listener) {
        ThreadUtils.runOnMainThread("WhisperLinkPlatform_cnct", new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }
}
