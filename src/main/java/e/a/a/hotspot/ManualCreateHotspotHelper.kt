/*
 * Starts a hotspot for protocol sharing after a one-second delay. It first fills the shared
 * UserProfileViewModel with the device ids, the current username and a brand-based avatar type,
 * then reports the start result through TransferStats and the optional callback. The view models
 * are scoped to the fragment's activity, so other screens of that activity see the same values.
 * The username is read only inside the delayed block, so it must be set before that block runs.
 */
package e.a.a.hotspot

import android.os.Build
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.transfer.TransferController
import app.transfer.stats.TransferStats
import com.elvino.transfer.info.viewmodel.PersonalInfoViewModel
import app.common.util.ApplicationUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.UserProfileViewModel

class ManualCreateHotspotHelper(val fragment: Fragment) {

    var job: Job? = null

    var hotspotTag = "manual_create_hotspot"

    @JvmField
    var isRunning = false

    var callback: HotspotCallback? = null

    var username = ""

    /**
     * Created on first access, which calls requireActivity, so it must not be read before the
     * fragment is attached.
     */
    val personalInfoViewModel: PersonalInfoViewModel by lazy {
        ViewModelProvider(fragment.requireActivity())
            .get(PersonalInfoViewModel::class.java)
    }

    val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(fragment.requireActivity())
            .get(UserProfileViewModel::class.java)
    }

    /**
     * Stops the hotspot under this helper's tag, and does nothing while TransferController reports
     * no hotspot enabled.
     */
    fun markStop() {
        if (TransferController.isHotspotEnabled) {
            TransferController.stopHotspot(hotspotTag)
        }
    }

    /**
     * 开启热点，协议分享
     *
     * @param coroutineScope Coroutine作用域
     */
    fun handleStartProtocol(coroutineScope: CoroutineScope) {

        // Cancelling the stored job before the one-second delay ends also cancels the nested IO
        // and Main children, so no profile is written and no hotspot is started.
        job = coroutineScope.launch {
            launch(Dispatchers.IO) {
                delay(1000)
                launch(Dispatchers.Main) {
                    //协议分享信息
                    userProfileViewModel.fromSid = ApplicationUtils.getSid()
                    userProfileViewModel.fromDid = ApplicationUtils.getDid()
                    userProfileViewModel.username = username
                    //按设备品牌选择头像类型
                    userProfileViewModel.avatarType = when {
                        // Brand matching ignores case, so a BRAND of "HUAWEI" gives 66, and any
                        // brand not listed gives 65.
                        Build.BRAND.equals("huawei", true) -> 66
                        Build.BRAND.equals("xiaomi", true) -> 67
                        Build.BRAND.equals("oppo", true) -> 68
                        Build.BRAND.equals("vivo", true) -> 69
                        Build.BRAND.equals("samsung", true) -> 70
                        else -> 65
                    }
                    userProfileViewModel.isSender = false

                    val startResult = TransferController.startHotspot(
                        userProfileViewModel, true, {
                            TransferController.closeHotspot("", false)
                        }
                    )
                    //处理返回结果
                    when (startResult) {
                        // Result 2 reports a stop without recording stats, and any result other
                        // than 0, 1 or 2 calls no callback and records nothing.
                        0 -> {
                            TransferStats.onConnectSuccess(false, true)
                            callback?.onSuccess()
                        }
                        1 -> {
                            TransferStats.onConnectFail(false, true)
                            callback?.onFailure()
                        }
                        2 -> callback?.onStopped()
                    }
                }
            }
        }
    }

    interface HotspotCallback {
        fun onSuccess()
        fun onFailure()
        fun onReset()
        fun onStopped()
    }


}
