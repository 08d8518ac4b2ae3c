/*
 * A side or bottom menu dialog on the setting_dialog theme, with square corners and a dark
 * translucent background. In full-screen mode it sets the window's full-screen flag and a
 * translucent navigation bar; otherwise it dims whatever is behind it. On API 28 and up it extends
 * into the display cutout and pads its content by the cutout insets. updateOrientation then places
 * the window at the bottom in portrait, or at the left or right edge in landscape.
 */
package com.elvino.transfer.feature.player.base.dialog

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import app.media.player.apollo.StatusBarUtils
import app.activation.state.Logger2
import com.elvino.transfer.feature.player.base.R

abstract class BaseMenuDialog : BaseDialog {

    var fullScreen = true

    constructor(context: Context, fullScreen: Boolean = true) : super(context, R.style.setting_dialog) {
        this.fullScreen = fullScreen
    }

    override fun getBackgroundRoundRadius(): Int {
        return 0
    }

    override fun getBackgroundColor(): Int {
        // Only the alpha byte differs: 0xcc (204 of 255) in full screen versus the nearly opaque
        // 0xf8 (248) otherwise.
        return Color.parseColor(if (fullScreen) "#cc292929" else "#f8292929")
    }

    override fun hide() {
        // Clearing the animation makes hide() disappear instantly. The cleared animation stays in
        // place until updateOrientation sets one again.
        window?.setWindowAnimations(0)
        super.hide()
    }

    open fun setNotchParams() {
        // DisplayCutout and its safe insets exist only from API 28 (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        window?.decorView?.let { decorView ->
            decorView.post(object : Runnable {
                override fun run() {
                    val obtainedInsets = decorView.rootWindowInsets
                    obtainedInsets?.run {
                        displayCutout?.let {
                            decorView.setPadding(it.safeInsetLeft, it.safeInsetTop, it.safeInsetRight, it.safeInsetBottom)
                        }
                    }
                }

            })
        }
    }

    fun isPortrait(): Boolean {
        // Rotation values 0 and 2 are Surface.ROTATION_0 and ROTATION_180. Any other rotation
        // counts as landscape.
        return arrayOf(0, 2).contains(
            (context.getSystemService(Context.WINDOW_SERVICE) as
                    WindowManager).defaultDisplay.rotation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 全屏显示FLAG
        if (fullScreen) {
            Logger2.setFullScreenFlag(window, 8)
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        else {
            // When there is no window, this path throws NullPointerException instead of silently
            // skipping the dim setup.
            window?.let {
                StatusBarUtils.setTranslucentStatusBar(it, 0f)
                val lp = window?.attributes
                lp?.run {
                    dimAmount = 0.6f
                    window?.attributes = this
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
                return@let
            } ?:  throw NullPointerException()
        }
        // SHORT_EDGES lets the window draw into the cutout area; setNotchParams then pads the
        // content back out of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window?.attributes?.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window?.attributes = lp
        }
        // This runs after super.onCreate, so its animation replaces the windowAnimStyleId that
        // BaseDialog.onCreate applied.
        updateOrientation()
        setNotchParams()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (fullScreen) {
            // After the dialog leaves, the same full-screen flag is applied again to the hosting
            // activity's window, if one can be found.
            Logger2.unwrapActivity(context)?.let {
                Logger2.setFullScreenFlag(it.window, 8)
            }
        }
    }

    open fun updateOrientation() {
        // This throws if the dialog has no window, so it must be called only once the window
        // exists, as onCreate does.
        var dialogWindow = window ?: throw NullPointerException()
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        if (isPortrait()) {
            lp.gravity = Gravity.BOTTOM
            dialogWindow.setWindowAnimations(R.style.bottom_anim)
        }
        else {
            if (Logger2.isLeftLayout(context)) {
                lp.gravity = Gravity.LEFT
                dialogWindow.setWindowAnimations(R.style.left_anim)
            }
            else {
                lp.gravity = Gravity.RIGHT
                dialogWindow.setWindowAnimations(R.style.right_anim)
            }
        }
        dialogWindow.attributes = lp
    }

    open class DialogForFragment(context: Context, fullScreen: Boolean) : BaseMenuDialog(context, fullScreen) {
        override fun getLayoutId(): Int {
            return 0
        }

        override fun initView(savedInstanceState: Bundle?) {

        }
    }
}
