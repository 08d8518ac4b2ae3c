/*
 * Rechecks overlay permission after the user returns from settings, reposting itself after 100 ms
 * on a counter it shares with FloatCheckTask. After more than 10 failures it reports the outcome
 * once and hands off to manager.retryTask.
 */
package app.player.permission

import android.app.Activity
import app.common.util.ThreadUtils
import kotlin.jvm.internal.Ref

// onActivityResumed 的检查任务
internal class AuthRetryTask(
    private val manager: FloatAuthManager,
    private val counter: Ref.IntRef,
    private val activity: Activity,
    private val from: String,
    private val listener: AuthResultListener?
) : Runnable {

    override fun run() {
        if (!manager.authorized) {
            counter.element++
            // 权限未授权，并且计数超过 10 次，上报失败并停止此任务
            if (counter.element > 10) {
                // With reportFailure true this reports refusal, or success if permission arrived
                // meanwhile; either path unregisters the lifecycle callbacks.
                manager.handleAuthResult(activity, from, listener, true)
                ThreadUtils.removeCallbacks(manager.pendingTask)
                // 在进一步检查权限方式
                ThreadUtils.postDelayed(
                    2,
                    manager.retryTask,
                    100
                )
                return
            }
            manager.handleAuthResult(activity, from, listener, false)
            ThreadUtils.postDelayed(
                2,
                manager.pendingTask,
                100
            )
        } else {
            ThreadUtils.removeCallbacks(manager.pendingTask)
        }
    }
}
