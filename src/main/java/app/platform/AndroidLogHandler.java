package app.platform;

import android.content.Context;
import android.util.Log;

import app.support.AppLog;

/**
 * The platform's log sink on Android: records go to logcat under their tags. Debug records are
 * written only when the app is debuggable; metrics are not kept.
 */
public class AndroidLogHandler implements AppLog.LogSink {
    public final boolean debuggable;

    public AndroidLogHandler(Context context) {
        this.debuggable = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    @Override
    public void warn(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    @Override
    public void info2(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }

    @Override
    public void debug(String tag, String msg, Throwable throwable) {
        if (debuggable) {
            Log.d(tag, msg, throwable);
        }
    }

    @Override
    public MetricContext context() {
        return null;
    }

    @Override
    public void recordMetric(MetricContext context, String metric, MetricType metricType, double value) {
    }
}
