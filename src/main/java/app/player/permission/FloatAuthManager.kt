/*
 * Holds the shared state of one overlay-authorization attempt: the authorized flag, the start
 * time, the two retry runnables and the registered lifecycle callbacks. handleAuthResult checks
 * the permission and records success. reportAuthResult logs, shows a toast, notifies the listener
 * and then unregisters the callbacks, ending the attempt.
 */
package app.player.permission

import android.app.Activity
import android.app.Application
import com.player.ui.R
import app.activation.state.Logger2
import app.media.player.apollo.ToastUtils

/**
 * 悬浮窗授权管理类
 * 主要是授权流程的逻辑处理
 */
class FloatAuthManager {

    companion object {//单例
        private var instance: FloatAuthManager? = null
            /**
             * Double-checked lazy creation; the getter never yields null, so the !! in getInstance
             * cannot fail.
             */
            @JvmName("lazyInstance") get() {
                if (field == null) {
                    synchronized(FloatAuthManager::class.java) {
                        if (field == null) {
                            field = FloatAuthManager()
                        }
                    }
                }
                return field!!
            }

        @JvmStatic
        fun getInstance(): FloatAuthManager {
            return instance!!
        }
    }

    @JvmField
    var authorized = false
    @JvmField
    var startTime: Long = 0
    @JvmField
    var pendingTask: Runnable? = null
    @JvmField
    var retryTask: Runnable? = null

    @JvmField
    var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    /**
     * silent must be non-null because it is unwrapped with !!. With silent true, success is
     * recorded and logged but no toast or listener call happens. A denied check with reportFailure
     * false does nothing.
     */
    fun handleAuthResult(
        activity: Activity,
        from: String,
        listener: AuthResultListener? = null,
        reportFailure: Boolean,
        silent: Boolean? = false
    ) {

        if (OverlayPermission.canDrawOverlays(activity)) {
            authorized = true
            if (!silent!!) {
                reportAuthResult(true, from, activity, listener)
            }
            // 授权成功，上报耗时
            val costTime = System.currentTimeMillis() - startTime
            Logger2.createEvent("auth_float_success")
                .put("time", costTime.toString())
                .send()
        } else if (reportFailure) {
            reportAuthResult(false, from, activity, listener)
        }
    }

    fun reportAuthResult(
        isSuccess: Boolean,
        from: String,
        activity: Activity,
        listener: AuthResultListener?
    ) {

        if (isSuccess) {
            Logger2.createEvent("auth_float").put(
                "from",
                from
            ).put("act", "allow").send()
            val msg = activity.getString(R.string.authorization_succ)
            ToastUtils.showToast(msg)
            listener?.onResult(true)
        } else {
            Logger2.createEvent("auth_float").put(
                "from",
                from
            ).put("act", "refuse").send()
            val msg = activity.getString(R.string.authorization_fail)
            ToastUtils.showToast(msg)
            listener?.onResult(false)
        }

        // Unregistering here means any reported outcome, allow or refuse, stops the resume
        // watcher.
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

}
