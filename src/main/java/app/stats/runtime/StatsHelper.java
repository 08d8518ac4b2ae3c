/*
 * Keeps process-wide stats helpers in static fields: a Handler on a background thread that starts
 * when the class loads, and the app's version name and code. loadVersionInfo must run before the
 * version fields hold anything but empty strings. The two log methods return at once when no
 * config has been set.
 */
package app.stats.runtime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import app.stats.AppContext;

public class StatsHelper {
    public static Handler workHandler;
    public static String versionName = "";
    public static String versionCode = "";

    static {
        // The thread starts in the static initializer, so the first use of StatsHelper creates it
        // and workHandler is ready without any other setup call.
        HandlerThread handlerThread = new HandlerThread("statistics_back_run");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    public static void logDebug(String message) {
        if (AppContext.getConfig() == null) {
            return;
        }

        boolean debug = AppContext.getConfig().debug;
    }

    public static void logError(String message) {
        if (AppContext.getConfig() == null) {
            return;
        }

        boolean debug = AppContext.getConfig().debug;
    }

    public static void loadVersionInfo(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionName is copied as given, so it can be null if the package defines none.
            versionName = packInfo.versionName;
            // From Android P onward the long version code is used, which also includes the major
            // version bits; older releases only offer the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = String.valueOf(packInfo.getLongVersionCode());
            } else {
                //noinspection deprecation
                versionCode = String.valueOf(packInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the earlier values are kept, which are empty strings
            // unless an earlier call succeeded.
            e.printStackTrace();
        }
    }
}
