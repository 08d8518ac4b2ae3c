/*
 * Keeps the bounce looping by restarting the guide's animator at each end; once that field is
 * null, nothing restarts.
 */
package app.guide.step

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * 悬浮按钮动画结束监听器，结束后重新启动动画使其循环播放。
 */
class FloatGuideAnimationListener(
    val guide: FloatGuide
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        guide.bounceAnimator?.start()
    }
}
