/*
 * Builds and drives a floating window. The constructor creates a FloatView sized and placed from
 * the config and nests a FrameLayout container in its rootView. It also builds a GestureDetector
 * whose tap callbacks route taps on the controller view to that view's buttons. On its first call,
 * show() attaches the window by a path chosen from the SDK level and manufacturer; later calls
 * only make the container visible again. hide() puts the controller view into the container once,
 * and dismiss() removes the window. updatePosition() animates size changes with ZoomUpdateListener
 * and, through FinishListener, recomputes the corner rectangles once the zoom ends. The showing
 * and firstShow flags carry state between these calls, and the config's animator callbacks are
 * notified at each step.
 */
package floatwindow.animation

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat

import app.common.CommonEnv
import com.elvino.transfer.feature.player.ui.floatwindow.impl.FloatView
import com.elvino.transfer.feature.player.ui.floatwindow.interfaces.BaseFloatControllerView
import app.player.floatwindow.FloatWindowManager.FloatWindowConfig
import app.player.floatwindow.base.BaseFloatWindow
import app.player.floatwindow.base.FloatWindow
import app.activation.state.Logger2
import kotlin.math.abs

/**
 * @param builder 浮窗配置参数
 */
class FloatWindowController(var builder: FloatWindowConfig) : FloatWindow {

    /**
     * Holds the controller view. It is added into the FloatView's rootView during construction,
     * and a repeat show() restores it by setting its visibility.
     */
    val container:FrameLayout

    /**
     * show() sets this to true and dismiss() sets it to false; a show() made while it is already
     * true returns early.
     */
    var showing = false

    /**
     * Only the first show() attaches the window; every later call takes the visibility-only path.
     */
    var firstShow = true
    /**
     * startAnimation dereferences this with !!, so it must be assigned first; ShowAnimatorListener
     * nulls it when the animation ends, and destroy() cancels it if it is running.
     */
    var animator: ValueAnimator? = null
    /**
     * A DecelerateInterpolator created lazily; startAnimation copies it into the config when the
     * config has none.
     */
    var interpolator: TimeInterpolator? = null
    var pivotX = 0f
    var pivotY = 0f
    var startX = 0f
    var startY = 0f
    var endX = 0f
    var endY = 0f
    var enabled = false
    /**
     * Set to a FloatView in init; the methods below cast it back with view!! and so need it to
     * stay non-null.
     */
    @JvmField
    var view: BaseFloatWindow? = null
    /**
     * Comes from the config; the gesture callbacks dispatch to its touch rectangles and perform*
     * methods.
     */
    var controllerView: BaseFloatControllerView? = null

    var gestureDetector: GestureDetector? = null
    /**
     * Full display size in pixels, system bars included (getRealMetrics), measured once in init.
     */
    var screenWidth: Int
    var screenHeight: Int

    var touchSlop: Int = 0

    /**
     * The four corner squares of the controller view, in view-local coordinates; the first
     * updateTouchRects call creates them and later calls update them in place.
     */
    var topLeftRect: Rect? = null
    var topRightRect: Rect? = null
    var bottomLeftRect: Rect? = null
    var bottomRightRect: Rect? = null

    init {
        container = FrameLayout(CommonEnv.AppContext)
        val dm = DisplayMetrics()
        val windowManager = CommonEnv.AppContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        touchSlop = ViewConfiguration.get(builder.mApplicationContext).scaledTouchSlop
        view = FloatView(builder.mApplicationContext).let {
            val width = builder.width
            val height = builder.height
            val lp = it.layoutParams
            lp.width = width
            lp.height = height
            // scale stores width/height as a float, e.g. 320x180 gives about 1.78.
            it.scale = width.toFloat() / height
            val gravity = builder.gravity
            val xOffset = builder.offsetX
            val yOffset = builder.offsetY
            // posX/posY mirror lp.x/lp.y; ZoomUpdateListener later updates both pairs together.
            lp.gravity = gravity
            it.posX = xOffset
            lp.x = xOffset
            it.posY = yOffset
            lp.y = yOffset
            it.screenWidth = builder.maxWidth
            it.screenHeight = builder.maxHeight
            // sizeListener receives (x, y, width, height) when show() attaches the window directly
            // and on every zoom frame.
            it.sizeListener =
                    builder.onPositionChanged
            it
        }

        controllerView = builder.controllerView
        // Waits for the controller view's first layout so its width and height are no longer 0,
        // computes the corner rects, and then unregisters itself so it runs only once.
        controllerView?.viewTreeObserver?.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun onGlobalLayout() {
                updateTouchRects(this@FloatWindowController)
                controllerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }

        })
        // The container lives inside rootView, which is the view handed to the window manager in
        // show().
        view?.let { (it as FloatView).rootView.addView(container) }
        gestureDetector =
                GestureDetector(container.context, object : GestureDetector.SimpleOnGestureListener() {
                    // While the controller is active, a double tap inside a button rectangle fires
                    // that button; taps elsewhere, or any tap while inactive, go to
                    // performDoubleTap. The rectangles are tested in order, so the first match
                    // wins where they overlap.
                    override fun onDoubleTap(e: MotionEvent?): Boolean {
                        val view = controllerView
                        if (view != null) {
                            if (view.isActive) {
                                val x = e!!.getX().toInt() //相对于左上角
                                val y = e.getY().toInt() //相对于左上角
                                if (view.zoomTouchRect.contains(x, y)) {
                                    view.performZoomClick()
                                } else if (view.closeTouchRect.contains(x, y)) {
                                    view.performCloseClick()
                                } else if (view.fullScreenTouchRect.contains(x, y)) {
                                    view.performFullScreenClick()
                                } else if (view.muteRect.contains(x, y)) {
                                    view.performVolumeClick()
                                } else if (view.fastBackwardRect.contains(x, y)) {
                                    view.performFastBackward()
                                } else if (view.fastForwardRect.contains(x, y)) {
                                    view.performFastForward()
                                } else {
                                    controllerView?.performDoubleTap()
                                }
                            } else {
                                controllerView?.performDoubleTap()
                            }
                        }
                        return super.onDoubleTap(e)
                    }

                    // A confirmed single tap fires a button only while the controller is active;
                    // any other tap toggles the active state, so a first tap on an inactive
                    // controller reveals it instead of pressing what lies under it.
                    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                        val view = controllerView
                        if (view != null) {
                            val x = e!!.getX().toInt() //相对于左上角
                            val y = e.getY().toInt() //相对于左上角
                            if (view.zoomTouchRect.contains(x, y) && view.isActive) {
                                view.performZoomClick()
                            } else if (view.closeTouchRect.contains(x, y) && view.isActive) {
                                view.performCloseClick()
                            } else if (view.fullScreenTouchRect.contains(
                                    x,
                                    y
                                ) && view.isActive
                            ) {
                                view.performFullScreenClick()
                            } else if (view.muteRect.contains(x, y) && view.isActive) {
                                view.performVolumeClick()
                            } else if (view.fastBackwardRect.contains(
                                    x,
                                    y
                                ) && view.isActive
                            ) {
                                view.performFastBackward()
                            } else if (view.fastForwardRect.contains(
                                    x,
                                    y
                                ) && view.isActive
                            ) {
                                view.performFastForward()
                            } else {
                                controllerView?.toggleActive()
                            }
                        }
                        return super.onSingleTapConfirmed(e)
                    }


                })
    }

    companion object {

        @JvmStatic
        fun updateTouchRects(controller: FloatWindowController){
            // Uses the controller view's current width and height; both are 0 before the first
            // layout, which is why init defers the first call to onGlobalLayout.
            val mediaHeight: Int = controller.controllerView!!.height
            val mediaWidth: Int = controller.controllerView!!.width
            // Example: with dim 165 and a 640x360 view, topRight spans (475,0)-(640,165) and
            // bottomRight spans (475,195)-(640,360).
            val dim = Logger2.dpToPx(CommonEnv.AppContext,55f)
            val topLeftRect = controller.topLeftRect
            // Only topLeftRect is null-checked: if it is null, all four rects are created,
            // otherwise all four are reset with set() on the existing objects.
            if (topLeftRect == null) {
                //相对于左上角坐标
                controller.topLeftRect = Rect(0, 0, dim, dim)
                controller.topRightRect = Rect(mediaWidth - dim, 0, mediaWidth, dim)
                controller.bottomLeftRect = Rect(0, mediaHeight - dim, dim, mediaHeight)
                controller.bottomRightRect = Rect(mediaWidth - dim, mediaHeight - dim, mediaWidth, mediaHeight)
            } else {
                topLeftRect.set(0, 0, dim, dim)
                controller.topRightRect!!.set(mediaWidth - dim, 0, mediaWidth, dim)
                controller.bottomLeftRect!!.set(0, mediaHeight - dim, dim, mediaHeight)
                controller.bottomRightRect!!.set(mediaWidth - dim, mediaHeight - dim, mediaWidth, mediaHeight)
            }
        }

        /** 配置插值器、时长和结束监听后启动动画 */
        @JvmStatic
        fun startAnimation(controller: FloatWindowController) {
            // Falls back to the shared interpolator only when the config has none, then stores it
            // in the config so later calls reuse it.
            if (controller.builder.interpolator == null) {
                if (controller.interpolator == null) {
                    controller.interpolator = DecelerateInterpolator()
                }
                controller.builder.interpolator = controller.interpolator
            }
            // A new ShowAnimatorListener is added on each call; when the animation ends it clears
            // the animator and calls onAttach.
            controller.animator!!.interpolator = controller.builder.interpolator
            controller.animator!!.addListener(ShowAnimatorListener(controller))
            controller.animator!!.setDuration(controller.builder.durationMs).start()
            // onHide runs right after start(), not when the animation finishes.
            controller.builder.animator?.onHide()
        }
    }



    /**
     * 获取浮窗父容器
     *
     * @return 返回父容器View
     */
    override fun getView(): View {
        return container
    }

    /**
     * 获取浮窗View高度
     *
     * @return 返回浮窗View高度
     */
    fun getViewHeight(): Int {
        // Returns the layout-params height, which ZoomUpdateListener changes on each frame, so
        // during a zoom this is the in-between value; returns 0 when view is null.
        return view?.layoutParams?.height ?: 0
    }

    /**
     * 获取浮窗宽度
     *
     * @return 返回浮窗View的宽度
     */
    fun getViewWidth(): Int {
        return view?.layoutParams?.width ?: 0
    }

    /** 执行销毁相关操作 */
    override fun destroy() {
        // Cancels only this controller's animator field; the zoom animator that updatePosition
        // stores on the FloatView is a separate object.
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    /** 隐藏浮窗 */
    override fun dismiss() {
        (view!! as FloatView).let {
            it.locked = true
            it.rootView.removeAllViews()
            // Removes rootView only if it is attached, because removeView throws for a view the
            // window manager does not hold.
            if (ViewCompat.isAttachedToWindow(it.rootView)) {
                it.windowManager.removeView(it.rootView)
            }
        }
        showing = false
        builder.animator?.onDismiss()
    }

    /**
     * 浮窗是否正在显示
     *
     * @return
     */
    override fun isShowing(): Boolean {
        return showing
    }

    /** 根据系统适配显示浮窗 */
    override fun show() {
        // The first call attaches the window. SDK 25 and up, or 23–24 on the matched manufacturer,
        // delegate to FloatView.show(); older versions add rootView as TYPE_PHONE here.
        if (firstShow) {
            (view!! as FloatView).let {
                val version = Build.VERSION.SDK_INT
                if (version >= 25) {
                    it.show()
                } else {
                    if ("Xiaomi" == Build.MANUFACTURER) {
                        if (version >= 23) {
                            it.show()
                        } else {
                            val lp = it.layoutParams
                            lp.type = WindowManager.LayoutParams.TYPE_PHONE
                            it.windowManager.addView(it.rootView, lp)
                            it.layoutParams.flags = it.layoutParams.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            // Reports the starting position and size once the window has been
                            // added.
                            it.sizeListener?.invoke(it.posX, it.posY, it.layoutParams.width, it.layoutParams.height)
                        }
                    } else {
                        // If adding as TYPE_PHONE throws, rootView is removed if it did attach,
                        // and FloatView.show() is tried instead.
                        try {
                            it.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
                            it.layoutParams.flags = it.layoutParams.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            it.windowManager.addView(it.rootView, it.layoutParams)
                            it.sizeListener?.invoke(it.posX, it.posY, it.layoutParams.width, it.layoutParams.height)
                        } catch (e: Exception) {
                            if (ViewCompat.isAttachedToWindow(it.rootView)) {
                                it.windowManager.removeView(it.rootView)
                            }
                            it.show()
                        }
                    }
                }
            }
            // These flags are set only after the branch, so an exception escaping it.show() leaves
            // firstShow true and the next show() tries to attach again.
            firstShow = false
            showing = true
        } else {
            // Returning here skips onClose, so onClose fires only when the window goes from hidden
            // to shown.
            if (showing) {
                return
            }
            container.apply {
                visibility = View.VISIBLE
            }
            showing = true
        }
        builder.animator?.onClose()
    }

    /** 控制视图尚未添加时,将其加入容器并初始化 */
    override fun hide() {
        // Runs only while controllerView has no parent, so a call made after it is already in the
        // container does nothing; controllerView must be non-null.
        if (controllerView!!.getParent() == null) {
            Logger2.log(FloatWindowController::class.java.simpleName, "initController")
            container.addView(controllerView)
            // A paddingX of 1 leaves dragging off; any other value installs DragTouchListener.
            if (builder.paddingX != 1) {
                controllerView?.setOnTouchListener(DragTouchListener(this))
            }
            controllerView?.initController()
        }
    }

    /**
     * 以动画方式把浮窗缩放到目标宽高
     *
     * @param targetX    目标宽度
     * @param targetY    目标高度
     * @param pivotPoint 缩放中心点
     */
    override fun updatePosition(targetX: Int, targetY: Int, pivotPoint: PointF) {
        val view = view!! as FloatView
        // Recomputes the corner rects for the new size and logs the final geometry; FinishListener
        // calls it when the animator ends.
        val onFinish: () -> Unit = {
            updateTouchRects(this)
            Logger2.logValue("x", (this.view!! as FloatView).posX)
            Logger2.logValue("y", (this.view!! as FloatView).posY)
            Logger2.logValue("width", this.view!!.layoutParams.width)
            Logger2.logValue("height", this.view!!.layoutParams.height)
        }
        // A zoom already running is cancelled first; its FinishListener still runs onFinish,
        // because cancel() also ends the animator.
        view.animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        val animator = ValueAnimator.ofFloat(0f, 1f)
        // The duration in ms equals the width change in pixels, e.g. going from 300 to 500 wide
        // takes 200 ms; an unchanged width gives 0 ms and jumps straight to the end.
        animator.setDuration(abs(view.layoutParams.width - targetX).toLong())
        animator.addUpdateListener(
            ZoomUpdateListener(
                view,
                targetX,
                pivotPoint,
                targetY,
                onFinish
            )
        )
        animator.addListener(FinishListener(view, targetX, pivotPoint, targetY, onFinish))
        // Stored on the FloatView so the next updatePosition call can find and cancel it.
        view.animator = animator
        animator.start()
    }

    /**
     * 设置浮窗是否保持屏幕常亮
     *
     * @param touch true = 保持常亮
     */
    override fun setTouchable(touch: Boolean) {
        (view!! as FloatView).let {
            // Both branches clear FLAG_KEEP_SCREEN_ON first, and only touch == true sets it again,
            // so the flag ends up matching touch.
            if (touch) {
                it.layoutParams.apply {
                    flags = flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                    flags = flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                }
            } else {
                it.layoutParams.apply {
                    flags = flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                    flags = flags or 0
                }
            }

            // Pushes the changed flags to the attached window; if the call throws (e.g. rootView
            // is not attached), the exception is swallowed and only the params object holds the
            // change.
            try {
                it.windowManager.updateViewLayout(it.rootView, it.layoutParams)
            } catch (e: Exception) {
            }
        }
    }

}
