/*
 * Prepares and starts the sending of the selected files on an IO coroutine. It counts the
 * selection by file type and reports one page view with those counts, the profile's numbers and
 * the time since the sender started. It then waits one second unless skipWait is set, sends the
 * files, and switches to the main thread to show a toast if the send result is the empty-file
 * code.
 */
package app.connectivity

import android.os.SystemClock
import android.widget.Toast
import app.activation.state.Logger2
import app.common.AppContext
import app.common.StatisticsReporter
import app.share.core.transfer.analytics.AnalyticsConfig
import app.transfer.user.UserProfile
import com.elvino.share.transfer.R
import com.elvino.transfer.helper.ConnectTransferHelper
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 处理用户资料并准备发送文件
class HandleUserProfileTask(
    private val helper: ConnectTransferHelper,
    private val userProfile: UserProfile,
    private val selectType: Int
) {
    fun execute(scope: CoroutineScope) {
        scope.launch(Dispatchers.IO) {
            val selectedFileList = helper.fileSelectedViewModel.selectFileList
            // Each type code becomes its own field: 3 goes to c1, 0 to c2, 1 to c3, 2 to c4 and 4
            // to ext0. For example, two images and one app give c1 "1" and c2 "2". Other codes are
            // not counted.
            val appCount = selectedFileList.count { it.fileType == 3 }

            // 统计各类文件数量
            val imageCount = selectedFileList.count { it.fileType == 0 }
            val videoCount = selectedFileList.count { it.fileType == 1 }
            val audioCount = selectedFileList.count { it.fileType == 2 }
            val fileCount = selectedFileList.count { it.fileType == 4 }
            // The time is in milliseconds on the monotonic elapsedRealtime clock, so it must be
            // measured against a startTime taken from the same clock.
            val usedTime = SystemClock.elapsedRealtime() - SenderViewModel.startTime
            // 上报页面访问统计
            StatisticsReporter.reportPageView("page_view", mutableMapOf(
                "act" to if (helper.isFirstConnect) "transfer_manual_wifi" else "transfer",
                "c1" to appCount.toString(),
                "c2" to imageCount.toString(),
                "c3" to videoCount.toString(),
                "c4" to audioCount.toString(),
                "ext0" to fileCount.toString(),
                "ext1" to selectType.toString(),
                "extra_ext0" to usedTime.toString(),
                "total_num" to userProfile.totalNum,
                "pic_num" to userProfile.picNum,
                "video_num" to userProfile.videoNum,
                "orderid" to AnalyticsConfig.orderId,
                "source_path" to AnalyticsConfig.sourcePath.toString()
            ))
            
            // 如果不是跳过等待模式，则延迟1秒
            if (!AnalyticsConfig.skipWait) {
                // delay suspends the coroutine rather than blocking the IO thread, so the report
                // above is already sent before the pause.
                delay(1000)
            }
            
            // 发送文件
            val ret: Int = helper.fileSelectedViewModel.sendFiles(userProfile)
            // Toast needs the main thread, so a child coroutine is started on Main. The parent
            // does not wait for it.
            launch(Dispatchers.Main) {
                if (ret == SenderFileSelectedViewModel.SEND_FAIL_EMPTY_FILE) {
                    Toast.makeText(AppContext.getContext(), R.string.toast_cannot_send_empty_file, Toast.LENGTH_SHORT).show()
                }
            }
            // The log can run before the toast appears, because the Main child is queued and not
            // awaited.
            Logger2.d("ConnectTransferHelper", "isHandler = $ret")
        }
    }
}
