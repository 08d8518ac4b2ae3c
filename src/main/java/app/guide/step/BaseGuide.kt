/*
 * Shared base for the new-user guide steps of one player session. It resolves the session's
 * presenter from the tag, shows the gesture-guide overlay through a view stub, relays overlay
 * touches to the player's touch view, and reports step events with a from value taken from the
 * playback source. Steps call resetGuide first to drop the previous overlay touch handler.
 * disableOrientation stops the listener a step stored in GuideStepNavigation. It also holds
 * helpers for the skip dialog, for geometry between views and for clearing bubble views.
 */
package app.guide.step

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.annotation.DimenRes
import app.activation.state.Logger2
import app.common.CommonEnv
import app.player.config.newUserGuideCount
import app.player.controller.VideoPlayerPresenter
import app.player.control.view.PlayerControllerView
import app.player.guide.GuideStepNavigation
import app.player.guide.slideToStep
import app.player.guide.StepIndexProvider
import app.player.source.isLaunchSource
import app.player.source.isVidmateSource
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.controller.views.PlayerTouchView
import com.elvino.transfer.feature.player.ui.utils.PlayerUICommonDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseGuide(protected var sessionTag: String) : StepIndexProvider {

    protected val mPlayerPresenter: VideoPlayerPresenter = VideoPlayerPresenter.getOrCreate(sessionTag)

    /** The player controls of this session: a step hides them while it shows. */
    protected val presenter = ControlsToggle()

    inner class ControlsToggle {
        // Read on every call, so all three members do nothing when the player view is not a
        // PlayerControllerView.
        private val controls get() = mPlayerPresenter.playerView as? PlayerControllerView
        val isShowing: Boolean get() = controls?.isShowing == true
        fun show() { controls?.showWithDefaultTimeout() }
        fun dismiss() { controls?.hideControls() }
    }

    fun getDimen(@DimenRes dimenRes: Int): Int {
        return CommonEnv.getContext().resources.getDimensionPixelOffset(dimenRes)
    }

    /**
     * Vidmate wins when a source matches both checks, since it is tested first.
     */
    protected fun getFromSource(): String {
        return when {
            mPlayerPresenter.sourceFrom.isVidmateSource() -> "vidmate"
            mPlayerPresenter.sourceFrom.isLaunchSource() -> "launch"
            else -> ""
        }
    }

    protected fun showGestureGuideView(contentView: ViewGroup): FrameLayout? {
        // After inflating, a stub is replaced in the hierarchy by its layout, so later calls find
        // no stub and only look up the overlay; null is returned when neither exists.
        contentView.findViewById<ViewStub?>(R.id.view_stub_gesture_guide)?.let {
            it.inflate()
        }

        return contentView.findViewById(R.id.player_gesture_guide_view)
    }

    open fun resetGuide(contentView: ViewGroup) {
        // Detaches the touch handler that a previous step set in setupTouchGuide.
        contentView.findViewById<View>(R.id.player_gesture_guide_view)
            ?.setOnTouchListener(null)
    }

    protected fun hideChildren(mGestureGuideLayout: FrameLayout) {
        for (i in 0 until mGestureGuideLayout.childCount) {
            mGestureGuideLayout.getChildAt(i).visibility = View.GONE
        }
    }

    protected fun setupTouchGuide(
        contentView: ViewGroup,
        fromPage: String,
        onDoubleClick: (() -> Unit)?,
        onGestureEnd: (() -> Unit)?
    ) {
        val layout = showGestureGuideView(contentView) ?: return

        val touchView = contentView.findViewById<PlayerTouchView?>(R.id.bottom_view)
        // While the guide runs, the touch view gets events only through the overlay;
        // showSkipDialog turns its clicks back on.
        touchView?.canClick = false
        // Change time of the last logged gesture, kept across events so each gesture is reported
        // once.
        var lastChangeActionTime: Long? = null

        layout.setOnTouchListener { view: View?, event: MotionEvent ->

            val result = touchView!!.onTouchEvent(event)

            // A double tap cancels any running fade and hides the overlay at once, then fades it
            // back in over 300 ms after 600 ms.
            if (touchView.doubleClick) {
                onDoubleClick?.invoke()
                layout.animate().cancel()
                layout.alpha = 0f
                layout.postDelayed({
                    layout.animate().alpha(1f).setDuration(300).start()
                }, 600)
            } else {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> layout.animate().alpha(0f).setDuration(300).start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        layout.animate().alpha(1f).setDuration(300).start()
                        // Only brightness, zoom and volume gestures count as finished gestures for
                        // onGestureEnd.
                        if (touchView.lastAction == "action_bri"
                            || touchView.lastAction == "action_geszoom"
                            || touchView.lastAction == "action_vol"
                        ) {
                            onGestureEnd?.invoke()
                        }
                    }
                }
            }

            // 埋点
            if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)
                && lastChangeActionTime != touchView.lastChangeActionTime
                && touchView.lastAction != null
            ) {
                // Reported only on up or cancel, when the touch view holds a newer change time
                // than the last report; unknown actions are sent with no act name.
                lastChangeActionTime = touchView.lastChangeActionTime
                val action = when (touchView.lastAction) {
                    "action_bri" -> "gesbri"
                    "action_vol" -> "gesvol"
                    "action_geszoom" -> "geszoom"
                    "action_doube_center" -> if (mPlayerPresenter.isPlaying()) "play" else "pause"
                    "action_fast_forward" -> "Fast forward"
                    "action_rewind" -> "rewind"
                    else -> ""
                }
                Logger2.createEvent("new_user_guide").apply {
                    put("from", getFromSource())
                    put("page", fromPage)
                    put("act", action)
                    report(newUserGuideCount())
                }
            }

            result
        }

    }


    /**
     * Stops whichever listener the current step last stored in GuideStepNavigation; the content
     * view is not used here.
     */
    open fun disableOrientation(contentView: ViewGroup?) {
        GuideStepNavigation.orientationListener?.disable()
    }

    protected fun showSkipDialog(contentView: ViewGroup, fromPage: String) {
        // Without an activity behind the context, no dialog is shown and no event is logged.
        val activity = Logger2.findActivity(contentView.context) ?: return

        PlayerUICommonDialog(
            activity,
            getStringRes(contentView.context, R.string.video_tips),
            getStringRes(contentView.context, R.string.player_ui_skip_content),
            getStringRes(contentView.context, R.string.video_cancel),
            getStringRes(contentView.context, R.string.player_ui_skip_big),
            NoOpAction,
            {
                // On confirm this marks the guide skipped and hides the overlay. It moves the
                // guide to step 1 both by the suspend slide and by nextGuide, then gives the touch
                // view its clicks back and toggles the controls.
                mPlayerPresenter.skipGuide()
                contentView.findViewById<View>(R.id.player_gesture_guide_view).visibility = View.GONE
                GlobalScope.launch { GuideStepNavigation.slideToStep(1) }
                GuideStepNavigation.nextGuide(sessionTag, contentView, 1)

                // 激活触摸手势
                contentView.findViewById<PlayerTouchView>(R.id.bottom_view)?.run {
                    canClick = true
                    mIControllerTouchCallBack?.toggleControls()
                }

                // 埋点
                Logger2.createEvent("new_user_guide").apply {
                    put("from", getFromSource())
                    put("page", fromPage)
                    put("act", "skip_sure")
                    report(newUserGuideCount())
                }
            }
        ).show()

        // 埋点
        Logger2.createEvent("new_user_guide").apply {
            // The tips page is logged when the dialog opens, whatever the user then chooses.
            put("from", getFromSource())
            put("page", "skip_tips")
            report(newUserGuideCount())
        }
    }


    /**
     * 获取String
     * @param context Context
     * @param resId Int
     * @return String
     */
    protected fun getStringRes(context: Context, resId: Int): String {
        return context.resources.getString(resId)
    }


    /**
     * 更新Svg可见性
     * @param svgViewList List<View>
     */
    protected fun updateSvgVisibility(
        svgViewList: List<View>
    ) {
        // Visible in landscape, gone in portrait.
        val visibility = if (GuideStepNavigation.isPortrait().not()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        svgViewList.forEach { view ->
            if (view.parent is ViewGroup) {
                val parent = (view.parent as ViewGroup)
                // Acts on the parent's child at index 1, not on the listed view, so each parent
                // needs at least two children.
                parent.getChildAt(1).visibility = visibility
                parent.getChildAt(0)

            }
        }
    }


    protected fun getRelativeRect(targetView: View, sourceView: View): Rect {
        val targetRect = Rect()
        targetView.getGlobalVisibleRect(targetRect)
        val sourceRect = Rect()
        sourceView.getGlobalVisibleRect(sourceRect)

        // Offset of the target's visible top-left from the source's, keeping the target's visible
        // size: target (150,300,250,340) and source at (100,200) give (50,100,150,140).
        val dx = targetRect.left - sourceRect.left
        val dy = targetRect.top - sourceRect.top
        return Rect(
            dx,
            dy,
            dx + (targetRect.right - targetRect.left),
            dy + (targetRect.bottom - targetRect.top)
        )
    }

    /**
     * 清除气泡
     * @param contentView ViewGroup
     */
    protected fun clearBubbles(contentView: ViewGroup) {

        // Leaves the bubble container in place but empty; nothing happens when it is absent.
        contentView.findViewById<FrameLayout>(R.id.flControllViewBubble)?.run {
            removeAllViews()
        }

    }

}
