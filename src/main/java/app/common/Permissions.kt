/*
 * Checks runtime permissions against the application context or a given Context, and classifies
 * the map returned by a multiple-permission request into a PermissionResult. checkPermissionResult
 * uses allGranted and the Activity's rationale state, so it reflects the state just after that
 * request returns.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.util.lazyValue
import app.transfer.permission.PermissionResult

object Permissions {

    private val contextLazy = lazyValue { AppContext.getContext() }


    fun hasPermissions(permissionArray: Array<String>): Boolean {
        return hasPermissions(contextLazy.value, permissionArray)
    }

    fun checkPermissionResult(
            activity: Activity,
            permissionArray: Array<String>,
            result: Map<String, Boolean>?
    ): PermissionResult {
        result?.let { map ->
            if (map.isEmpty()) return PermissionResult.FAIL_PERMISSION
            if (allGranted(map)) return PermissionResult.SUCCESS_PERMISSION

            // If any permission not granted reports no rationale to show, the denial is treated as final, as
            // when the user chose not to be asked again.
            val needsShowMessage = permissionArray.any { permission ->
                map[permission] != true && ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, permission
                ) == false
            }
            if (needsShowMessage) return PermissionResult.FAIL_PERMISSION_FINAL
        }
        // Reached when the map is null, or when every denied permission can still show a
        // rationale, so the caller may ask again.
        return PermissionResult.FAIL_PERMISSION
    }

    /**
     * An empty map counts as all granted, which is why checkPermissionResult tests for emptiness
     * first.
     */
    fun allGranted(result: Map<String, Boolean>): Boolean
            = result.values.all { it }

    fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        // Stops at the first permission not granted, and an empty array returns true.
        for (permission in permissions) {
            // 用户没有授权
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, permission)) {
                return false
            }
        }
        return true
    }

    fun canWriteSettings(): Boolean {
        // Settings.System.canWrite exists only from API 23, so earlier versions report false here.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.canWrite(AppContext.getContext())
        }else{
            false
        }
    }
}
