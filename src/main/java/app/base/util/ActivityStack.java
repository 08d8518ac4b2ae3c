package app.base.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

import app.common.CommonEnv;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The app's live activities, oldest first. It registers for the application's activity
 * callbacks when first used, so the application asks for it at start.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    public static final Lazy<ActivityStack> instanceHolder = LazyKt.lazy(ActivityStack::new);

    public LinkedList<Activity> activities = new LinkedList<>();

    private ActivityStack() {
        ((Application) CommonEnv.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public static ActivityStack getInstance() {
        return instanceHolder.getValue();
    }

    public Activity getTopActivity() {
        return activities == null ? null : activities.peekLast();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activities == null) {
            activities = new LinkedList<>();
        }
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
