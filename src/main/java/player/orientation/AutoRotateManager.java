/*
 * Watches device tilt through an OrientationMonitor and tells a RotationCallback about an
 * orientation only after it has held for 500 ms, and only while system auto-rotate is on or
 * forceAllowed is set. startListening enables the sensor and registers an observer for the
 * ACCELEROMETER_ROTATION setting in the SettingObserverManager maps, and stopListening undoes
 * both. The monitor's listener, the delayed OrientationRunnable and the setting listener share
 * targetOrientation, autoRotateEnabled and listening. The runnable is posted on a main-looper
 * handler.
 */
package player.orientation;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class AutoRotateManager {
    public OrientationMonitor orientationHolder;
    /**
     * Latest orientation code waiting to be reported. 79999, the monitor's unknown code, means
     * nothing is pending.
     */
    public int targetOrientation;
    /**
     * May stay null, in which case settled orientations are dropped silently.
     */
    public RotationCallback callback;
    public Context context;

    /**
     * A single instance, so removeCallbacks can cancel whichever post is pending.
     */
    public OrientationRunnable orientationRunnable = new OrientationRunnable();
    public Handler handler;
    public OrientationMonitor.OrientationListener defaultListener;
    /**
     * Cached result of the last fresh read of the system setting. Only isAutoRotateEnabled(true)
     * updates it.
     */
    public boolean autoRotateEnabled;
    /**
     * When true, the sensor is enabled and reports are delivered even with system auto-rotate off.
     */
    public boolean forceAllowed;

    /**
     * Guards startListening and stopListening so the observer is never registered twice or removed
     * twice.
     */
    public boolean listening;
    public SettingObserverManager observerManager;

    public SettingObserverManager.SettingListener settingListener = new SettingObserverManager.SettingListener() {
        @Override
        public boolean allowSelfNotifications() {
            // Makes UriObserver.deliverSelfNotifications return false for this listener.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {

        }

        @Override
        public void onUriChanged(boolean selfChange, Uri uri) {
            // Compared as strings because the observer maps are keyed by the URI's string form.
            if (Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION).toString().equals(uri.toString())) {
                boolean previous = autoRotateEnabled;
                boolean currEnabled = isAutoRotateEnabled(true);
                // Only an actual flip is acted on. The fresh read also refreshes the
                // autoRotateEnabled cache.
                if ((previous && currEnabled) || (!previous && !currEnabled)) {
                    return;
                }
                // While registered, the sensor follows the system auto-rotate setting unless
                // forceAllowed is set.
                if (currEnabled) {
                    listening = true;
                    if (orientationHolder != null) {
                        orientationHolder.eventListener.enable();
                    }
                } else if (!forceAllowed) {
                    if (orientationHolder != null) {
                        orientationHolder.eventListener.disable();
                    }
                }
            }
        }
    };


    /**
     * Stores the application context. The main-looper handler makes OrientationRunnable run on the
     * main thread.
     */
    public AutoRotateManager(Context context) {
        targetOrientation = 79999;
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        autoRotateEnabled = false;
        listening = false;
        defaultListener = new OrientationMonitor.OrientationListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                // wait for the orientation to settle before notifying
                if (targetOrientation != orientation) {
                    targetOrientation = orientation;
                    // Removing before posting restarts the timer. Example: 80003 arrives at 0 ms,
                    // and 80000 arrives at 200 ms. The report then runs once at 700 ms with 80000.
                    handler.removeCallbacks(orientationRunnable);
                    handler.postDelayed(orientationRunnable, 500L);
                }
            }
        };
        // The sensor stays off until startListening enables it.
        orientationHolder = new OrientationMonitor(this.context);
        orientationHolder.listener = defaultListener;
        forceAllowed = false;
        observerManager = new SettingObserverManager(this.context);
    }

    /**
     * With false, returns the cache without touching the resolver. With true, rereads the setting,
     * where 1 means on and a missing setting counts as off.
     */
    public boolean isAutoRotateEnabled(boolean immediately) {
        if (!immediately) {
            return autoRotateEnabled;
        }
        try {
            autoRotateEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            autoRotateEnabled = false;
        }
        return autoRotateEnabled;
    }

    public void startListening() {
        if (listening) {
            return;
        }
        listening = true;
        // The fresh read also updates autoRotateEnabled for later comparisons in settingListener.
        boolean enableRotate = isAutoRotateEnabled(true) || forceAllowed;
        if (enableRotate && orientationHolder != null) {
            orientationHolder.eventListener.enable();
        }
        // An orientation still waiting out its delay when listening stopped is reported now.
        if (targetOrientation != 79999) {
            handler.postDelayed(orientationRunnable, 500L);
        }
        if (observerManager != null) {
            SettingObserverManager.SettingListener uriListener = settingListener;
            Uri accelerometerUri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
            // The observer looks up its listener by this URI string, so both maps must use the
            // same key that stopListening removes.
            SettingObserverManager.UriObserver uriObserver = observerManager.new UriObserver(accelerometerUri.toString(), observerManager.handler);
            observerManager.resolver.registerContentObserver(accelerometerUri, false, uriObserver);
            observerManager.observers.put(accelerometerUri.toString(), uriObserver);
            observerManager.listeners.put(accelerometerUri.toString(), uriListener);
        }
    }

    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        // Cancels the pending report but keeps targetOrientation, so the next startListening can
        // repost it.
        handler.removeCallbacks(orientationRunnable);
        if (orientationHolder != null) {
            orientationHolder.eventListener.disable();
        }
        if (observerManager != null) {
            Uri accelerometerUri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
            // remove returns null if nothing was registered, and then there is nothing to
            // unregister.
            SettingObserverManager.UriObserver uriObserver = observerManager.observers.remove(accelerometerUri.toString());
            if (uriObserver != null) {
                observerManager.resolver.unregisterContentObserver(uriObserver);
            }
            observerManager.listeners.remove(accelerometerUri.toString());
        }
    }

    public class OrientationRunnable implements Runnable {
        @Override
        public void run() {
            // Each orientation is reported at most once; until then it stays pending in targetOrientation.
            int target = targetOrientation;
            // Cleared before any check, so a report skipped because rotation is off or the context
            // is unusable is dropped, not retried.
            targetOrientation = 79999;
            if (orientationHolder == null) {
                return;
            }
            boolean rotateEnabled = isAutoRotateEnabled(true) || forceAllowed;
            if (!rotateEnabled || context == null) {
                return;
            }
            if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                return;
            }
            // Fires only if the monitor still shows the pending value. 79999 matches no branch, so
            // nothing is called for it.
            if (callback != null && orientationHolder.orientation == target) {
                if (orientationHolder.orientation == 80003) { // 横屏
                    callback.onRightOriented();
                } else if (orientationHolder.orientation == 80002) {
                    callback.onLeftOriented();
                } else if (orientationHolder.orientation == 80001) {
                    callback.onBottomOriented();
                } else if (orientationHolder.orientation == 80000) {
                    callback.onTopOriented();
                }
            }
        }
    }

    /**
     * One method per settled code: right for 80003, left for 80002, bottom for 80001, top for
     * 80000.
     */
    public interface RotationCallback {
        void onRightOriented();
        void onTopOriented();
        void onLeftOriented();
        void onBottomOriented();
    }
}
