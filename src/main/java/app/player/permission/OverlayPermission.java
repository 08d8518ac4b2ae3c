/*
 * Reports whether the app may draw overlay windows. From API 23 it asks Settings.canDrawOverlays
 * and, if the answer is no, calls the same method again by reflection. Before API 23 it calls the
 * app-ops checkOp method by reflection and counts only a result of 0 as granted. Any exception
 * yields false.
 */
package app.player.permission;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import app.activation.state.Logger2;

import java.lang.reflect.Method;

public class OverlayPermission {
    private static final String TAG = "FloatWindowsPermission";
    public static boolean overlayChecked;

    public static boolean canDrawOverlays(Context context) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                granted = Settings.canDrawOverlays(context);
                if (!granted) {
                    granted = ((Boolean) Settings.class.getDeclaredMethod("canDrawOverlays", Context.class).invoke(null, context)).booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger2.debug(TAG, "checkFloatPermission:-->" + granted, new Object[0]);
            return granted;
        } else {
            try {
                // A missing app-ops service counts as no permission.
                Object systemService = context.getSystemService("appops");
                if (systemService == null) {
                    return false;
                }
                Class<?> appOpsClass = systemService.getClass();
                Class<?> intType = Integer.TYPE;
                Method method = appOpsClass.getMethod("checkOp", intType, intType, String.class);
                if (method != null) {
                    // Checks with the calling uid from Binder and this app's package name.
                    return ((Integer) method.invoke(systemService, 24, Integer.valueOf(Binder.getCallingUid()), context.getPackageName())).intValue() == 0;
                }
                return false;
            } catch (Exception e2) {
                Logger2.error(TAG, "permissions judge: -->" + e2.toString(), new Object[0]);
                return false;
            }
        }
    }
}
