package com.elvino.transfer.feature.player.ui.floatwindow.impl

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.WindowManager
import android.widget.FrameLayout
import app.activation.state.Logger2
import app.player.floatwindow.base.BaseFloatWindow

/**
 * The floating player's window: [rootView] added to the WindowManager with [layoutParams]. The
 * position is kept in posX/posY (also read as windowX/windowY), the width-to-height ratio in scale,
 * and the pending* fields carry a corner resize until it is applied.
 */
class FloatView(context: Context) : BaseFloatWindow(context) {

    /** The window's root; what the float controller's container is added to. */
    class FloatRootView(context: Context) : FrameLayout(context)

    var posX = 0
    var posY = 0
    var windowX: Int
        get() = posX
        set(value) { posX = value }
    var windowY: Int
        get() = posY
        set(value) { posY = value }

    /** Set once the window is dismissed: later moves leave it alone. */
    var locked = false
    val isLocked: Boolean
        get() = locked

    /** Width over height. */
    var scale = 16f / 9f

    /** The largest width and height a resize may reach (builder.maxWidth / maxHeight). */
    var screenWidth = 0
    var screenHeight = 0

    val minWidth: Int = Logger2.dp2pxInt(context, 160f)
    val minHeight: Int = Logger2.dp2pxInt(context, 90f)

    var pendingWidth = 0
    var pendingHeight = 0
    var pendingX = -1
    var pendingY = -1

    var animator: ValueAnimator? = null

    /** Adds the window as an application overlay (a phone window before API 26). */
    fun show() {
        layoutParams.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        layoutParams.x = posX
        layoutParams.y = posY
        windowManager.addView(rootView, layoutParams)
        sizeListener?.invoke(posX, posY, layoutParams.width, layoutParams.height)
    }

    /** Moves the window to ([width], [height]) read as x and y, as the drag and snap animations do. */
    override fun onSizeChanged(width: Int, height: Int) {
        if (locked) return
        posX = width
        posY = height
        layoutParams.x = width
        layoutParams.y = height
        sizeListener?.invoke(posX, posY, layoutParams.width, layoutParams.height)
        try {
            windowManager.updateViewLayout(rootView, layoutParams)
        } catch (e: Exception) {
        }
    }
}
