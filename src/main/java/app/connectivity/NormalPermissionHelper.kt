/*
 * Checks a set of runtime permissions for a fragment and, if any are missing, asks for them once
 * the fragment is resumed. The answer is reported through two LiveData streams. The launcher is
 * registered when the helper is built, which AndroidX allows only before the fragment starts, so
 * construct it early.
 */
package app.connectivity

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.activation.state.Logger2
import app.common.Permissions
import com.elvino.transfer.base.SafeMutableLiveData

class NormalPermissionHelper(private val fragment: Fragment) {
    //申请权限后回调监听
    val permissionLiveData: SafeMutableLiveData<Boolean> by lazy {
        SafeMutableLiveData<Boolean>()
    }
    //申请权限后回调监听,回调结果包含key
    val resultLiveData: SafeMutableLiveData<Pair<String, Boolean>> by lazy {
        SafeMutableLiveData<Pair<String, Boolean>>()
    }

    /**
     * Holds the key of the latest request that found a missing permission. It is cleared after its
     * result is posted, so only the newest key is ever reported.
     */
    private var pendingKey = ""
    //申请权限已注册回调
    private val permissionsLaunch = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { map ->
        Logger2.log("Permission", "permissionsLaunch call map:${map.size}")
        // An empty result map posts nothing to either LiveData and leaves pendingKey set.
        if (map.isNotEmpty()) {
            val granted = Permissions.allGranted(map)
            permissionLiveData.value = granted
            if (pendingKey.isNotBlank()) {
                resultLiveData.value = Pair(pendingKey, granted)
                pendingKey = ""
            }
        }
    }

    /**
     * Returns the current grant state at once. When it is false, the prompt runs later and its
     * answer arrives only through the LiveData.
     */
    fun checkPermission(permissionArray: Array<String>, key: String = ""): Boolean {
        Logger2.log("NormalPermissionHelper", "checkPermission:${permissionArray.size}")
        val granted = Permissions.hasPermissions(permissionArray)
        if (!granted) {
            pendingKey = key
            //应用处于前台，启动申请
            fragment.lifecycleScope.launchWhenResumed {
                permissionsLaunch.launch(permissionArray)
            }
        }
        return granted
    }

    fun hasPermissions(permissionArray: Array<String>): Boolean {
        return Permissions.hasPermissions(permissionArray)
    }
}
