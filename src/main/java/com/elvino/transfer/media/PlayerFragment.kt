/*
 * Hosts a video PlayerView in a fragment and connects the Android lifecycle to that view and its
 * presenter. onCreate records and clears the window's FLAG_SECURE, and onDestroy puts it back.
 * onActivityCreated reads the player params from the arguments, saves the window state, picks a
 * session id, and either creates the presenter or rebinds one that is being recreated. onStart and
 * onStop apply and restore window flags. onResume restores the navigation bar and may show a
 * rate-limited floating-player guide. Back presses go through the presenter, the controller
 * overlays and the player wrapper, and fall back to the base navigation only if none of them
 * consumes the press. The view's integer playState is rewritten by several of these hooks.
 */
package com.elvino.transfer.media

import android.app.Activity
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.valvatec.base.BaseFragment
import com.elvino.transfer.R
import com.elvino.transfer.feature.player.ui.FloatPlayer
import com.elvino.transfer.feature.player.ui.publish.PlayerView
import com.elvino.transfer.feature.player.ui.ui.VideoPlayerService
import com.elvino.transfer.feature.player.ui.ui.dialog.FloatingPlayGuideDialog
import com.elvino.transfer.widget.AnimConstraintLayout
import app.activation.state.Logger2
import app.player.callback.CastEventListener
import app.player.permission.OverlayPermission
import app.player.model.PlayerOverlay
import app.player.model.PlayerParams
import app.player.controller.VideoPlayerPresenter
import app.player.subtitle.SubtitleState
import app.player.control.view.PlayerControllerView
import app.common.CommonEnv
import app.service.ServiceLocator
import java.util.UUID

class PlayerFragment : BaseFragment<MediaPlayerVM>(), CastEventListener {

    /**
     * Set once in onCreate. It tells onDestroy whether FLAG_SECURE must be added back.
     */
    var hasSecureFlag = false

    override fun onStart() {
        val playerView = requireView().findViewById<PlayerView>(R.id.playerView)

        playerView.apply {
            val activity = context as? Activity
            // The flag is added only when it is missing, so repeated onStart calls leave the
            // window unchanged.
            if (activity != null && !hasWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)) {
                (context as? Activity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }

            val requireActivity = (context as? Activity)!!
            // The cutout mode needs API 28. The attributes are copied out, changed and assigned
            // back so the window applies them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val lp = requireActivity.window.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                requireActivity.window.attributes = lp
            }
        }.also {
            // Because it runs inside `also`, the base onStart is called only after the window has
            // been adjusted.
            super.onStart()
        }


    }

    /**
     * Undoes the window changes using the state that onActivityCreated stored on the view.
     */
    override fun onStop() {
        requireView().findViewById<PlayerView>(R.id.playerView).restoreWindowState()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        val playerView = requireView().findViewById<PlayerView>(R.id.playerView)
        SubtitleState.enabled = false
        playerView.presenter?.apply {
            Logger2.debug("QT_PlayerPresenter", "onResume")
            // A missing playlist state is only logged, with a new exception for its stack trace.
            // Every presenter step below is then skipped.
            val playlistState = playlistState
            if (playlistState == null) {
                Logger2.error("QT_PlayerPresenter", "PlayerModel is null", NullPointerException())
            } else {
                val controllerHolder = playerWrapper?.playerViewControllerManager
                if (controllerHolder != null) {
                    val controllerView = controllerHolder.playerView
                    if (controllerView != null && playerWrapper?.controller is PlayerControllerView) {
                        // The navigation bar comes back with the controls that were showing.
                        if (controllerView.isShowing()) {
                            controllerView.showWithDefaultTimeout()
                            Logger2.setNavigationBarVisibility(controllerView.mContext as Activity, View.VISIBLE)
                        } else {
                            Logger2.setNavigationBarVisibility(controllerView.mContext as Activity, View.GONE)
                        }
                    }
                }
                // Leaving float mode is skipped while the play mode is switching, so that switch
                // is not cut short.
                if (FloatPlayer.isFloatShowing() && !playlistState.playModeSwitching) {
                    exitFloatMode()
                }
                // The flag is cleared before the callback, so the error is handled once per
                // resume.
                if (isErrorDialogShown) {
                    isErrorDialogShown = false
                    onPlayerErrorHandled()
                }
            }
        }

        if (!OverlayPermission.overlayChecked && !SubtitleState.enabled) {
            if (playerView.playState == 3) {
                val presenter = playerView.presenter
                if (presenter != null) {
                    val context = playerView.context
                    val playlistState = presenter.playlistState
                    if (playlistState != null) {
                        val params = playlistState.uiParams
                        // This early return ends with playState 6, the same as the normal exit, so
                        // it only skips the guide.
                        if (params == null || !params.showFloatDialog) {
                            playerView.playState = 6
                            return
                        }
                    }
                    if (!OverlayPermission.overlayChecked && context is Activity) {
                        val guideBlocked = Logger2.isFloatingGuideBlocked()
                        val model = presenter.playlistState
                        val controller = presenter.playerView as? PlayerControllerView
                        // The guide requires all of these: the controls are not locked, playback
                        // has not ended, no error dialog is open, the controls are hidden, and the
                        // guide is not blocked.
                        if (model != null && model.uiParams != null && controller?.isLocked != true && !presenter.isEnded
                            && !presenter.isErrorDialogShown
                            && (controller == null || !controller.isShowing())
                            && !guideBlocked && presenter.playlistState!!.uiParams!!.showFloatDialog
                        ) {
                            // the floating guide is shown at most 3 times, at least two days apart
                            val count = Logger2.getInt("floting_dialog_count", 0)
                            // If reading the time fails, lastTime stays 0, so the time gap always
                            // passes and only the count limits the guide.
                            var lastTime = 0L
                            try {
                                lastTime = Logger2.preferences().getLong("floting_dialog_time", 0L)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            val now = System.currentTimeMillis()
                            // Example: with count 1 and the last showing 50 hours ago, the gap is
                            // 180,000,000 ms, which is at least 172,800,000. The guide shows and
                            // the count becomes 2. Once the count reaches 3, the guide never shows
                            // again.
                            if (now - lastTime >= 172800000L && count < 3) {
                                // The count and the time are written before the dialog is shown,
                                // so a dismissed dialog still counts as shown.
                                Logger2.putInt("floting_dialog_count", count + 1)
                                try {
                                    Logger2.preferences().edit().putLong("floting_dialog_time", now).apply()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                val dialog = FloatingPlayGuideDialog(context, presenter)
                                dialog.resultCallback = { presenter.onFloatingGuideResult(it) }
                                dialog.show()
                            }
                        }
                    }
                }
            }
        }
        playerView.playState = 6
    }

    override fun onPause() {
        requireView().findViewById<PlayerView>(R.id.playerView).let {
            if (it.presenter != null) {
                Logger2.debug("QT_PlayerPresenter", "onPause")
            }
        }
        super.onPause()
    }

    /**
     * Example: if the window flags include FLAG_SECURE, the and() gives that bit, it matches, and
     * the flag is cleared. If the attributes are null, the and() gives null and the test is false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasSecureFlag = requireActivity().window.attributes?.flags?.and(WindowManager.LayoutParams.FLAG_SECURE) == WindowManager.LayoutParams.FLAG_SECURE
        if (hasSecureFlag) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * Called before the base onDestroyView, while requireView still returns the view.
     */
    override fun onDestroyView() {
        requireView().findViewById<PlayerView>(R.id.playerView).exitPlayer()

        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        if (hasSecureFlag) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * The root is always an AnimConstraintLayout. A root of another type is wrapped in a new one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId(), container, false).let {
            if (it is AnimConstraintLayout) it else AnimConstraintLayout(requireContext()).apply {
                addView(it)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment becomes the view's callback, which routes onBackEvent and the cast and
        // error hooks here.
        requireView().findViewById<PlayerView>(R.id.playerView).callback = this
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The arguments must hold a ResolvedPlayerParams under this key. Anything else, including
        // no arguments, leaves through the back path.
        when (val wxParams = arguments?.get("mediaDataKey")) {
            is PlayerParams.ResolvedPlayerParams -> {
                requireView().findViewById<PlayerView>(R.id.playerView).apply {
                    playerParams = wxParams
                }
                val playerView = requireView().findViewById<PlayerView>(R.id.playerView)
                val activity = (playerView.context as? Activity)!!
                // remember the window state so that it can be restored when the player exits
                playerView.savedOrientation = activity.requestedOrientation
                playerView.savedSystemUiVisibility = activity.window.decorView.systemUiVisibility
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    playerView.savedCutoutMode = activity.window.attributes.layoutInDisplayCutoutMode
                    val attributes = activity.window.attributes
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    activity.window.attributes = attributes
                }
                playerView.savedBrightness = activity.window.attributes.screenBrightness
                val viewActivity = playerView.context as? Activity
                playerView.hadTranslucentNavigation = if (viewActivity != null) {
                    playerView.hasWindowFlag(viewActivity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                } else {
                    false
                }
                val params = playerView.playerParams
                if (params != null) {
                    // The cast holds because the value assigned at the start of this branch is a
                    // ResolvedPlayerParams.
                    val resolved = params as PlayerParams.ResolvedPlayerParams
                    // A fresh launch gets a new session id. A pending launch or a background
                    // recreate reuses resolved.tag, so getOrCreate is called with the existing
                    // id.
                    val isPending = resolved.playEnterFlag == 3
                    val isRecreate = resolved.isBackgroundRecreate
                    if (!isPending && !isRecreate) {
                        playerView.sessionId = UUID.randomUUID().toString()
                    } else {
                        playerView.sessionId = resolved.tag
                    }
                    // A presenter is looked up or made per session id, so a recreate or pending
                    // launch that reuses tag gets the same key.
                    playerView.presenter = VideoPlayerPresenter.getOrCreate(playerView.sessionId)
                    val enterEvent = Logger2.event("play_action")
                    enterEvent.put("act", "enter")
                    enterEvent.put("from", resolved.from)
                    enterEvent.put("type", "video")
                    enterEvent.send()
                    // A recreate reuses the presenter's existing playlist state and does not call
                    // onCreate with the params.
                    if (isRecreate) {
                        val presenter = playerView.presenter!!
                        val context = playerView.context
                        Logger2.debug("QT_PlayerPresenter", "onBackgroundPlayRecreate")
                        if (presenter.playlistState == null) {
                            Logger2.error("QT_PlayerPresenter", "PlayerModel is null", NullPointerException())
                        } else {
                            // Order matters: the old player is released and the service stopped
                            // first, then the presenter is rebound to this view and context,
                            // marked not disposed, and the current video is prepared.
                            presenter.release("recreate")
                            VideoPlayerService.stop(CommonEnv.appContext)
                            presenter.pendingRunnable = null
                            presenter.context = context
                            presenter.playerView = playerView
                            presenter.isDisposed = false
                            presenter.preparePlayerInfo(context, playerView, presenter.playlistState!!.currentVideo)
                        }
                    } else {
                        val presenter = playerView.presenter!!
                        presenter.onCreate(playerView.context, params, playerView, false)
                        // The flag is reset so that a later pass with the same params object
                        // counts as a fresh launch and gets a new UUID.
                        if (isPending) {
                            resolved.playEnterFlag = 0
                        }
                    }
                }
                // The receiver is stored on the view, and it listens only for the view's
                // volumeAction.
                playerView.volumeReceiver = playerView.VolumeChangeReceiver()
                val filter = IntentFilter(playerView.volumeAction)
                playerView.context.registerReceiver(playerView.volumeReceiver, filter)
                playerView.playState = 1
                val pageEvent = Logger2.event("page_view")
                pageEvent.put("page", "video_play")
                pageEvent.send()
            }
            else -> {
                // With no usable params there is nothing to play, so the fragment navigates back
                // at once.
                onBackPressed()
            }
        }

    }

    override fun onBackPressed() {
        val playerView = requireView().findViewById<PlayerView>(R.id.playerView)
        // playState and the subtitle flag change before any handler runs, so they change even when
        // the press is consumed.
        playerView.playState = 5
        SubtitleState.enabled = true
        val handled = playerView.presenter?.let { presenter ->
            Logger2.debug("QT_PlayerPresenter", "onBackPressed")
            val controller = presenter.playerView
            if (controller != null) {
                // An open video switch is hidden, but that does not by itself consume the press.
                if ((controller as PlayerControllerView).isSwitchViewShowing()) {
                    (presenter.playerView as PlayerControllerView).hideVideoSwitch()
                }
                // Short-circuits, so the cast handler runs only if handleBackPress returns false.
                if (presenter.handleBackPress() || presenter.handleCastBackPress()) {
                    return@let true
                }
            }
            presenter.hasBackPressed = true
            // With no player wrapper, the press counts as unhandled and falls back to onBackEvent.
            val mediaPlayer = presenter.playerWrapper ?: return@let false
            Logger2.debug("QT_LocalMediaPlayerWrapper", "onBackPress")
            val controllerView = mediaPlayer.playerViewControllerManager?.playerView
            // Checks in order: an active repeat mode is exited, then a visible side panel takes
            // the press. Otherwise nothing is consumed. An open switch preview only logs a back
            // event.
            val consumedByController = when {
                controllerView == null -> false
                controllerView.isRepeatActive() -> {
                    controllerView.getRepeatView().exitRepeatMode()
                    true
                }
                else -> {
                    val sidePanel = controllerView.recorderView
                    if (sidePanel != null && sidePanel.visibility == View.VISIBLE) {
                        sidePanel.onBackPressed()
                        true
                    } else {
                        if (controllerView.isSwitchViewShowing()) {
                            val event = Logger2.event("play_next_preview")
                            event.put("page", controllerView.getNextPageName())
                            event.put("act", "back")
                            event.send()
                        }
                        false
                    }
                }
            }
            // The wrapper's consumeBack is asked only when the controller did not consume the
            // press.
            consumedByController || mediaPlayer.consumeBack()
        } ?: false
        if (!handled) {
            onBackEvent(true)
        }
    }

    /**
     * Runs the base back handling first. Only when reset is true is the shared PlayerOverlay then
     * reset through the service locator.
     */
    override fun onBackEvent(reset: Boolean) {
        super.onBackPressed()
        if (reset) {
            ServiceLocator.get(PlayerOverlay::class.java).reset()
        }
    }

    override fun layoutId(): Int {
        return com.elvino.share.transfer.R.layout.fragment_player
    }

    override fun pageName(): String {
        return "player"
    }

    override fun onCastBackEvent() {

    }

    override fun onPlayerError() {
    }

    override fun getNavigateId(): Int {
        return com.elvino.share.transfer.R.id.playerFragment
    }

    companion object {
        /**
         * The same key as the literal that onActivityCreated reads from the arguments.
         */
        const val MEDIA_DATA_KEY = "mediaDataKey"
    }
}
