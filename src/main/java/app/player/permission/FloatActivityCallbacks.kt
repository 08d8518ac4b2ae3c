/*
 * Watches activity lifecycle while overlay authorization is pending. On the first resume after
 * OverlayPermission.overlayChecked is set, it checks the permission. If the permission is still
 * denied, it starts AuthRetryTask and prepares FloatCheckTask, both sharing one counter.
 * Destroying any activity unregisters the stored callbacks and cancels the pending retry.
 */
package app.player.permission

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.activation.state.Logger2
import app.common.util.ThreadUtils
import kotlin.jvm.internal.Ref

// 悬浮窗授权期间监听 Activity 生命周期
internal class FloatActivityCallbacks(
    val manager: FloatAuthManager,
    private val from: String,
    private val listener: AuthResultListener?,
    private val activity: Activity
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /**
     * Fires for any activity, not only the one held here; the held activity only supplies the
     * application.
     */
    override fun onActivityDestroyed(activity: Activity) {
        this.activity.application
            .unregisterActivityLifecycleCallbacks(manager.lifecycleCallbacks)
        ThreadUtils.removeCallbacks(manager.pendingTask)
    }

    override fun onActivityResumed(activity: Activity) {
        // 权限授权返回
        if (OverlayPermission.overlayChecked) {
            // Cleared first so later resumes do nothing until the flag is set again.
            OverlayPermission.overlayChecked = false
            manager.authorized = false
            // Start of the interval that handleAuthResult reports as the success time.
            manager.startTime = System.currentTimeMillis()

            // The immediate check runs only when first_enter_float_mode reads false (default
            // true); otherwise the first check waits for the retry task.
            if (!Logger2.getBoolean(
                    "first_enter_float_mode",
                    true
                )
            ) manager.handleAuthResult(
                activity,
                from,
                listener,
                false
            )

            if (!manager.authorized) {
                // 延迟此任务 100 ms
                val counter = Ref.IntRef()
                counter.element = 0

                val pending = AuthRetryTask(
                    manager,
                    counter, activity,
                    from, listener
                )
                manager.pendingTask = pending
                ThreadUtils.postDelayed(2, pending, 100)
                //增加效验。如果延时 5s 还没校验成功 ，暂时关闭
                manager.retryTask = FloatCheckTask(manager, counter, activity, from)
            }
        }
    }
}
