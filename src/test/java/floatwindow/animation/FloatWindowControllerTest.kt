package floatwindow.animation

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import app.player.floatwindow.FloatWindowManager
import com.elvino.transfer.feature.player.ui.floatwindow.impl.FloatView
import com.elvino.transfer.feature.player.ui.floatwindow.interfaces.BaseFloatControllerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatWindowControllerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val taps = mutableListOf<String>()

    /** Controls with no buttons of their own: every tap lands outside the rects. */
    private inner class Controls : BaseFloatControllerView(context) {
        private var active = false
        override fun getZoomTouchRect() = Rect()
        override fun getCloseTouchRect() = Rect()
        override fun getFullScreenTouchRect() = Rect()
        override fun getMuteRect() = Rect()
        override fun getFastBackwardRect() = Rect()
        override fun getFastForwardRect() = Rect()
        override fun isActive() = active
        override fun setActive(active: Boolean) { this.active = active }
        override fun toggleActive() { active = !active }
        override fun performZoomClick() { taps += "zoom" }
        override fun performCloseClick() { taps += "close" }
        override fun performFullScreenClick() { taps += "full" }
        override fun performVolumeClick() { taps += "mute" }
        override fun performFastBackward() { taps += "back" }
        override fun performFastForward() { taps += "forward" }
        override fun performDoubleTap() { taps += "double" }
        override fun initController() { taps += "init" }
        override fun postActiveRunnable() {}
        override fun removeActiveRunnable() {}
        override fun onDragSize(dragState: DragState) {}
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun window(): Pair<FloatWindowController, Controls> {
        val controls = Controls()
        val config = FloatWindowManager.FloatWindowConfig(context).apply {
            width = 160
            height = 90
            offsetX = 50
            offsetY = 100
            maxWidth = 320
            maxHeight = 470
            controllerView = controls
        }
        val controller = FloatWindowController(config)
        controller.show()
        controller.hide()
        return controller to controls
    }

    private fun drag(listener: DragTouchListener, view: Controls, dx: Float, dy: Float, x: Float = 100f, y: Float = 50f) {
        val t = SystemClock.uptimeMillis()
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0))
        listener.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
    }

    @Test
    fun theWindowOpensAtItsOffsetAndFollowsADrag() {
        val (controller, controls) = window()
        val view = controller.view as FloatView
        val lp = view.layoutParams
        assertTrue(controller.isShowing())
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type)
        assertEquals(listOf(50, 100, 160, 90), listOf(lp.x, lp.y, lp.width, lp.height))
        assertEquals(listOf("init"), taps)

        drag(DragTouchListener(controller), controls, 30f, 20f)
        idleFor(400)
        assertEquals(listOf(80, 120), listOf(view.posX, view.posY))
        assertEquals(listOf(80, 120), listOf(lp.x, lp.y))
    }

    @Test
    fun aWindowDroppedNearTheLeftEdgeSnapsToIt() {
        val (controller, controls) = window()
        val view = controller.view as FloatView
        drag(DragTouchListener(controller), controls, -45f, 0f)
        idleFor(400)
        assertEquals(0, view.posX)
        assertEquals(100, view.posY)
    }

    /** A window whose controls are laid out, so that its four resize corners are set. */
    private fun laidOutWithCorners(): Triple<FloatView, Controls, DragTouchListener> {
        val (controller, controls) = window()
        controls.layout(0, 0, 160, 90)
        FloatWindowController.updateTouchRects(controller)
        return Triple(controller.view as FloatView, controls, DragTouchListener(controller))
    }

    @Test
    fun aDragAfterACancelledCornerResizeMovesTheWindow() {
        val (view, controls, listener) = laidOutWithCorners()
        val t = SystemClock.uptimeMillis()
        listener.onTouch(controls, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        listener.onTouch(controls, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 5f, 5f, 0))

        drag(listener, controls, 30f, 20f)
        idleFor(400)
        assertEquals(listOf(160, 90), listOf(view.layoutParams.width, view.layoutParams.height))
        assertEquals(listOf(80, 120), listOf(view.posX, view.posY))
    }

    @Test
    fun aCornerResizeAfterOneTooSmallKeepsTheWindowInPlace() {
        val (view, controls, listener) = laidOutWithCorners()
        drag(listener, controls, 30f, 5f, 5f, 5f)
        drag(listener, controls, 20f, 5f, 155f, 85f)
        assertEquals(listOf(180, 101), listOf(view.layoutParams.width, view.layoutParams.height))
        assertEquals(listOf(50, 100), listOf(view.posX, view.posY))
    }

    @Test
    fun zoomGrowsAboutThePivotAndADismissedWindowNoLongerMoves() {
        val (controller, _) = window()
        val view = controller.view as FloatView
        controller.updatePosition(320, 180, PointF(1f, 0f))
        idleFor(400)
        assertEquals(listOf(320, 180), listOf(view.layoutParams.width, view.layoutParams.height))
        assertTrue(view.layoutParams.x < 50)

        controller.dismiss()
        assertFalse(controller.isShowing())
        view.onSizeChanged(5, 5)
        assertFalse(view.posX == 5)
    }
}
