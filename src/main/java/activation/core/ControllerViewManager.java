package activation.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Starts activation when the configured activity (ActivationConfig.activityClass) starts and
 * stops it when that activity stops.
 */
public class ControllerViewManager implements Application.ActivityLifecycleCallbacks {

    private boolean isTarget(Activity activity) {
        ActivationManager manager = ActivationManager.getInstance();
        return manager.config != null && activity.getClass() == manager.config.activityClass;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isTarget(activity)) {
            ActivationManager.getInstance().onStart();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isTarget(activity)) {
            ActivationManager.getInstance().onStop();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
