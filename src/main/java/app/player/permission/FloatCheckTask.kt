/*
 * Silently rechecks overlay permission every 100 ms after AuthRetryTask gives up, sharing its
 * counter. Because that counter already exceeds 10, checks run at counts 12 through 50, 39 in all,
 * then stop.
 */
package app.player.permission

import android.app.Activity
import app.common.util.ThreadUtils
import kotlin.jvm.internal.Ref

// 静默检查授权状态的任务，每 0.1 秒重试
internal class FloatCheckTask(
    private val manager: FloatAuthManager,
    private val counter: Ref.IntRef,
    private val activity: Activity,
    private val from: String
) : Runnable {

    override fun run() {
        if (!manager.authorized) {
            counter.element++
            // 权限未授权，并且计数超过 50 次停止发送消息
            if (counter.element > 50) {
                ThreadUtils.removeCallbacks(manager.retryTask)
                return
            }
            // Silent and with no listener, so success only sets authorized; no toast appears.
            manager.handleAuthResult(activity, from, null, false, true)
            ThreadUtils.postDelayed(
                2,
                manager.retryTask,
                100
            )
        } else {
            ThreadUtils.removeCallbacks(manager.retryTask)
        }
    }
}
