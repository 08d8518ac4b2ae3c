/*
 * Shows a full-screen dialog that controls playback on the connected cast device. initView draws
 * the backgrounds, the device title, the video name and the play/pause icon from the controller's
 * current state. initEvent registers three listeners on CastDeviceController and wires the
 * buttons, the directional CastControllerView and the seek bar. Status reports from the controller
 * drive the seek bar and the time texts, and a pending seek position holds progress back until the
 * device catches up. The presenter keeps a reference to this dialog from initView until onDismiss,
 * and onDestroyView removes the listeners before posting a PlayerEvent to EventBus.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.activation.state.Logger2
import app.player.controller.CastPlayerPresenter
import app.player.controller.PlayerDialogCallback
import app.base.PlayerEvent
import app.common.TimeFormatter
import java.util.concurrent.TimeUnit
import app.media.player.apollo.DrawableFactory
import app.media.player.apollo.ToastUtils
import app.player.config.PlayerVideoInfo
import app.cast.util.CastMediaMapper
import app.cast.listener.PlaybackListener
import app.cast.listener.ReadyListener
import app.cast.listener.ResultCallback
import app.cast.listener.StopListener
import app.cast.model.CastStatusModel
import app.common.util.lazyValue
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialogFragment
import com.elvino.transfer.feature.player.base.widget.MarqueeTextView
import com.elvino.transfer.feature.player.ui.subtitle.ui.SubtitleSettingDialogFragment
import com.elvino.transfer.feature.player.ui.ui.widget.CastControllerView
import com.elvino.transfer.feature.tvcast.CastDeviceController
import org.greenrobot.eventbus.EventBus

/**
 * Implements PlayerDialogCallback so the presenter can reach this dialog through its dialog field,
 * which is set in initView, and call onSwitchVideo on it.
 */
class CastControllerDialog : BaseDialogFragment(), PlayerDialogCallback {

    companion object {
        const val TAG = "CastControllerDialog"
        const val FROM = "FROM"

        /**
         * Stores the source tag in the fragment arguments rather than a field, so it is still
         * there when the fragment is recreated; from reads it back.
         */
        fun newInstance(from: String): CastControllerDialog {
            val bundle = Bundle()
            bundle.putString(FROM, from)
            return CastControllerDialog().also {
                it.arguments = bundle
            }
        }
    }

    /**
     * Read from the arguments on first use, so it needs newInstance (or arguments holding FROM) to
     * have run first; a missing value becomes "". It is passed to every controller call and to
     * every analytics marker.
     */
    private val from by lazyValue {
        requireArguments().getString(FROM) ?: ""
    }

    /**
     * Both are fetched once when the dialog is constructed and are also used by the nested
     * ControlClickListener through its casted dialog reference.
     */
    private val mPresenter = CastPlayerPresenter.getInstance()
    private val castDeviceController = CastDeviceController.get()
    /**
     * Last duration from a status report; it stays 0 until the first report, and while it is 0 a
     * dropped seek thumb sends no seek.
     */
    private var castDuration = 0L
    /**
     * -1 means no seek pending. Otherwise it is the position the user dropped the thumb at, and
     * status reports do not move the progress until one reports this position or a later one.
     */
    private var seekPosition = -1L
    /**
     * True between the start and stop of a touch on the seek bar, so status reports do not move
     * the thumb under the user's finger.
     */
    private var mIsDraggingSeekBar = false

    /**
     * Returns the text after the last slash, e.g. "/sdcard/Movies/a.mp4" gives "a.mp4"; a path
     * ending in a slash gives "", and a null, empty or slash-free path comes back unchanged.
     */
    private fun getNameFromPath(path: String?): String? {
        var name: String? = path
        if (path != null && "" != path && path.contains("/")) {
            name = path.substring(path.lastIndexOf("/") + 1)
        }
        return name
    }

    override fun initData(bundle: Bundle?) {

    }

    /**
     * Shows the connected device's name, or an empty title when no device is connected; it runs at
     * init and again after a device switch.
     */
    private fun updateTitle() {
        requireView().findViewById<TextView>(R.id.tvTitle)?.apply {
            text = castDeviceController.getConnectedDevice()?.name ?: ""
        }
    }

    /**
     * Remote videos get a blank name here, which the status listener may later fill from the cast
     * model description; local ones show the file name taken from audioPath. With no videoInfo on
     * the presenter the text is left as it is.
     */
    private fun updateVideoName() {
        mPresenter.videoInfo?.let { videoInfo ->
            if (videoInfo.isRemoteType()) {
                requireView().findViewById<MarqueeTextView>(R.id.tvVideoName)?.apply {
                    text = ""
                }
            } else {
                requireView().findViewById<MarqueeTextView>(R.id.tvVideoName)?.apply {
                    text = getNameFromPath(videoInfo.audioPath)
                }

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_cast_controller
    }

    override val windowAnimStyleId: Int
        get() = R.style.BaseBottomDialog_AnimationStyle

    /**
     * Each listener added here on castDeviceController is removed in onDestroyView; they call
     * requireView, so they must not outlive the view.
     */
    override fun initEvent() {

        castDeviceController.addOnCastPlayerStatusListener(onCastPlayerStatusListener)
        castDeviceController.addOnCastPlayDestroyListener(castPlayerDestroyListener)
        castDeviceController.addOnCastSwitchDeviceListenerList(onCastSwitchDeviceListener)

        // Each button gets a ControlClickListener whose integer type picks the action in its when
        // block: 0 back, 1 close, 2 device, 3 playlist, 4 subtitle, 5 next, 6 previous.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(
            ControlClickListener(0, this)
        )
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(
            ControlClickListener(1, this)
        )

        // Top and bottom change the volume and report errors through controlCastPlayerListener;
        // the other three send no callback. The centre icon is not changed here but when the
        // controller reports a new playback state.
        requireView().findViewById<CastControllerView>(R.id.castControllerView).clickListener =
            object : CastControllerView.ControlListener {
                override fun onTopClick() {
                    castDeviceController.volumeUp(controlCastPlayerListener, from)
                }

                override fun onBottomClick() {
                    castDeviceController.volumeDown(controlCastPlayerListener, from)
                }

                override fun onStartClick() {
                    castDeviceController.rewind(from = from)
                }

                override fun onCenterClick() {
                    castDeviceController.togglePlayback(from = from)
                }

                override fun onEndClick() {
                    castDeviceController.fastForward(from = from)
                }
            }

        requireView().findViewById<TextView>(R.id.tvDevice).setOnClickListener(
            ControlClickListener(2, this)
        )
        requireView().findViewById<TextView>(R.id.tvPlaylist).setOnClickListener(
            ControlClickListener(3, this)
        )
        // Shown at 0.3 alpha and disabled, so Android delivers no clicks to the type 4 listener
        // until the view is enabled.
        requireView().findViewById<TextView>(R.id.tvSubtitle).apply {
            alpha = 0.3f
            isEnabled = false
            setOnClickListener(
                ControlClickListener(4, this@CastControllerDialog)
            )
        }

        requireView().findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object:
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mIsDraggingSeekBar = true
            }

            // Progress uses the same unit as the reported position, since onSuccess sets max to
            // the duration. Dropping the thumb at 30000 stores seekPosition 30000 and sends the
            // seek, and progress stays frozen until a report reaches 30000.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mIsDraggingSeekBar = false
                if (castDuration > 0) {
                    val pos = seekBar.progress.toLong()
                    seekPosition = pos
                    castDeviceController.seek(pos, from = from)
                }
            }

        })

        requireView().findViewById<ImageView>(R.id.next_btn).setOnClickListener(
            ControlClickListener(5, this)
        )

        requireView().findViewById<ImageView>(R.id.previous_btn).setOnClickListener(
            ControlClickListener(6, this)
        )
    }

    /**
     * Registers this dialog with the presenter (cleared again in onDismiss) and logs a page
     * impression tagged with from.
     */
    override fun initView(view: Bundle?) {
        mPresenter.dialog = this
        val marker = Logger2.createMarker("cast_action")
        marker.put("from", from)
        marker.put("imp", "cast_control_page")
        marker.track()

        val root = requireView().findViewById<ConstraintLayout>(R.id.root)
        val backgroundColor = resources.getColor(R.color.secondPageBackgroundColor)
        // only the top corners are rounded
        val radii = floatArrayOf(
            Logger2.dpToPx(8f).toFloat(),
            Logger2.dpToPx(8f).toFloat(),
            Logger2.dpToPx(8f).toFloat(),
            Logger2.dpToPx(8f).toFloat(),
            0f, 0f, 0f, 0f
        )
        root.background = GradientDrawable().apply {
            setColor(backgroundColor)
            setShape(GradientDrawable.RECTANGLE)
            setCornerRadii(radii)
        }

        requireView().findViewById<SeekBar>(R.id.seekbar).apply {
            progressDrawable = DrawableFactory.createLayerDrawable(
                0x66FFFFFF.toInt(),
                0,
                0x99FFFFFF.toInt(),
                0,
                ContextCompat.getColor(requireContext(), R.color.player_ui_colorAccent),
                0
            )
        }

        requireView().findViewById<ConstraintLayout>(R.id.llTop).apply {
            background = DrawableFactory.createRoundRectDrawable(
                fillColor = 0x1AFFFFFF.toInt(),
                radius = Logger2.dpToPx(6f)
            )
        }
        updateTitle()
        updateVideoName()
        // State 1 gets the pause icon and every other value the play icon, matching how
        // onChangePlaybackState treats state 1.
        val status = castDeviceController.getCurrentPlaybackState()
        if (status == 1) {
            requireView().findViewById<CastControllerView>(R.id.castControllerView)
                .setDrawableCenter(R.drawable.video_ic_cast_pause)
        } else {
            requireView().findViewById<CastControllerView>(R.id.castControllerView)
                .setDrawableCenter(R.drawable.video_ic_cast_play)
        }
    }

    /**
     * Static nested class that receives the dialog as Any and casts it to reach from, the
     * controller and the presenter. Every type except 1 logs a cast_action marker with an act
     * value before acting.
     */
    class ControlClickListener(private val type: Int, val any: Any) : View.OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                0 -> {
                    val marker = Logger2.createMarker("cast_action")
                    marker.put("from", (any as CastControllerDialog).from)
                    marker.put("act", "back")
                    marker.track()
                    (any as CastControllerDialog).dismiss()
                }
                // Close logs no marker: it disconnects with isStopPlay set, shows a toast and then
                // dismisses.
                1 -> {
                    (any as CastControllerDialog).castDeviceController.disconnectedDevice(
                        isStopPlay = true, from = (any as CastControllerDialog).from)
                    ToastUtils.showToast("disconnected...")
                    (any as CastControllerDialog).dismiss()
                }
                2 -> {
                    val marker = Logger2.createMarker("cast_action")
                    marker.put("from", (any as CastControllerDialog).from)
                    marker.put("act", "change_device")
                    marker.track()

                    // Passes the same from tag, so a device switch made in that dialog is
                    // attributed to the same source.
                    CastDeviceDialog((any as CastControllerDialog).requireContext())
                        .setFrom((any as CastControllerDialog).from).show()
                }
                3 -> {
                    val marker = Logger2.createMarker("cast_action")
                    marker.put("from", (any as CastControllerDialog).from)
                    marker.put("act", "playlist")
                    marker.track()

                    // Opens the playlist as a non-fullscreen dialog with an empty session_tag
                    // argument.
                    Logger2.showDialogFragment(
                        VideoListDialogFragment().apply {
                            this.arguments = Bundle().apply {
                                putString("session_tag", "")
                            }
                            fullScreen = false
                        }, (any as CastControllerDialog).requireContext())
                }
                4 -> {
                    val marker = Logger2.createMarker("cast_action")
                    marker.put("from", (any as CastControllerDialog).from)
                    marker.put("act", "subtitle")
                    marker.track()

                    // The subtitle picker is opened non-fullscreen and is limited to the vtt type.
                    val subtitleSettingDialogFragment =
                        SubtitleSettingDialogFragment.newInstance("").apply {
                            this.fullScreen = false
                            addSubtitleType("vtt")
                        }
                    Logger2.showDialogFragment(
                        subtitleSettingDialogFragment,
                        (any as CastControllerDialog).requireContext()
                    )
                }
                5 -> {
                    val marker = Logger2.createMarker("cast_action")
                    marker.put("from", (any as CastControllerDialog).from)
                    marker.put("act", "next")
                    marker.track()

                    (any as CastControllerDialog).mPresenter.playNext()
                }
                6 -> {
                    val marker = Logger2.createMarker("cast_action")
                    marker.put("from", (any as CastControllerDialog).from)
                    marker.put("act", "pre")
                    marker.track()

                    (any as CastControllerDialog).mPresenter.playPrevious()
                }
            }
        }
    }

    /**
     * After a device switch, refreshes the title, copies the cast controller's current position
     * into videoInfo and restarts the player, so playback resumes at that point on the new device.
     */
    private val onCastSwitchDeviceListener = object : ReadyListener {
        override fun onReady() {
            updateTitle()
            mPresenter.apply {
                videoInfo.currentPosition = castController.getCurrentPosition()
                startPlayer()
            }
        }
    }

    /**
     * dismissAllowingStateLoss does not throw if the stop arrives after the fragment's state has
     * been saved.
     */
    private val castPlayerDestroyListener = object : StopListener {
        override fun onStop() {
            dismissAllowingStateLoss()
        }
    }

    private val onCastPlayerStatusListener = object : PlaybackListener {
        // State 2 shows the play icon; state 1 shows the pause icon and, when the cast model's
        // description is not empty, uses it as the video name. Other states change nothing.
        override fun onChangePlaybackState(state: Int) {
            if (state == 2) {
                requireView().findViewById<CastControllerView>(R.id.castControllerView)
                    .setDrawableCenter(R.drawable.video_ic_cast_play)
            } else if (state == 1) {
                requireView().findViewById<CastControllerView>(R.id.castControllerView)
                    .setDrawableCenter(R.drawable.video_ic_cast_pause)
                val description = castDeviceController.getCurrentCastModel().description
                if (!TextUtils.isEmpty(description)) {
                    requireView().findViewById<MarqueeTextView>(R.id.tvVideoName)?.apply{
                        text = description
                    }
                }
            }
        }

        // Applies each status report. max follows the duration, and progress moves only when the
        // user is not dragging and no seek is pending, but both time texts always update. With
        // seekPosition 30000, a report at 28000 leaves the thumb where it is while has_played
        // shows 28000; a report at 30500 clears the seek and moves progress to 30500.
        override fun onSuccess(castStatusModel: CastStatusModel) {
            val position = castStatusModel.contentPosition
            val duration = castStatusModel.contentDuration
            castDuration = duration
            // A pending seek is cleared once the reported position reaches or passes it.
            if (seekPosition >= 0 && position >= seekPosition) {
                seekPosition = -1
            }
            Logger2.logInfo(TAG, "CastStatusModel:$castStatusModel")
            if (requireView().findViewById<SeekBar>(R.id.seekbar) != null) {
                requireView().findViewById<SeekBar>(R.id.seekbar).apply {
                    if (max.toLong() != duration) {
                        max = duration.toInt()
                    }
                    if (!mIsDraggingSeekBar && seekPosition == -1L) {
                        progress = position.toInt()
                    }
                }
                requireView().findViewById<TextView>(R.id.has_played).apply {
                    text = TimeFormatter.formatDuration(position, TimeUnit.MILLISECONDS)
                }
                requireView().findViewById<TextView>(R.id.duration).apply {
                    text = TimeFormatter.formatDuration(duration, TimeUnit.MILLISECONDS)
                }
            }
        }
    }


    /**
     * Used only by the volume calls: success is ignored, a NOT_SUPPORT error shows a toast, and
     * any other error is silent.
     */
    private val controlCastPlayerListener = object : ResultCallback {
        override fun onSuccess(message: String?, response: Bundle?) {

        }

        override fun onError(errorId: String?, error: Int?, extra: Bundle?) {
            if ("NOT_SUPPORT" == errorId) {
                ToastUtils.showResToast(R.string.tv_cast_device_wifi_not_support)
            }
        }
    }

    /**
     * Removes the three listeners added in initEvent, then posts player_ui_destroy on the default
     * EventBus.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        castDeviceController.removeOnCastPlayerStatusListener(onCastPlayerStatusListener)
        castDeviceController.removeOnCastSwitchDeviceListenerList(onCastSwitchDeviceListener)
        castDeviceController.removeOnCastPlayDestroyListener(castPlayerDestroyListener)
        EventBus.getDefault().post(PlayerEvent("player_ui_destroy", null))
    }

    /**
     * Zero colour and radius here because initView draws the rounded root background itself.
     */
    override fun getBackgroundColor(): Int {
        return 0
    }

    override fun getBackgroundRoundRadius(): Int {
        return 0
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Returning false keeps this dialog out of the base class's dialog manager.
     */
    override fun getNeedAddToDialogManager(): Boolean {
        return false
    }


    /**
     * Clears the presenter's reference set in initView, so the presenter stops calling a dismissed
     * dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mPresenter.dialog = null
    }

    /**
     * Ignores the argument and rereads the name from the presenter's current videoInfo.
     */
    override fun onSwitchVideo(playerVideoInfo: PlayerVideoInfo) {
        updateVideoName()
    }
}
