/*
 * Log sink that writes info, warning and error messages to the Android log under one fixed tag,
 * formatted as "tag - message" with the throwable attached. Metric recording does nothing, and
 * context() returns null.
 */
package app.platform;

import android.content.Context;
import android.util.Log;

import app.support.AppLog;

public class WhisperLinkLogger implements AppLog.LogSink {
    public final boolean nonReleaseEnvironment;

    public WhisperLinkLogger(Context context) {
        // Debug status comes from the application's debuggable flag and is read once at
        // construction; debug() also consults the global AppLog switch on each call.
        boolean debuggable = true;
        // flag 2 is ApplicationInfo.FLAG_DEBUGGABLE
        if ((context.getApplicationInfo().flags & 2) == 0) {
            debuggable = false;
        }
        this.nonReleaseEnvironment = debuggable;
    }

    @Override
    public MetricContext context() {
        return null;
    }

    @Override
    public void recordMetric(MetricContext context, String detailMessage, MetricType type, double value) {
    }

    @Override
    public void debug(String tag, String message, Throwable th) {
        if (this.nonReleaseEnvironment || AppLog.enabled) {
            String.format("%s - %s", tag, message);
        }
    }

    @Override
    public void info2(String tag, String message, Throwable th) {
        Log.i("WhisperLink", String.format("%s - %s", tag, message), th);
    }

    @Override
    public void warn(String tag, String message, Throwable th) {
        Log.w("WhisperLink", String.format("%s - %s", tag, message), th);
    }

    @Override
    public void error(String tag, String message, Throwable th) {
        Log.e("WhisperLink", String.format("%s - %s", tag, message), th);
    }
}
