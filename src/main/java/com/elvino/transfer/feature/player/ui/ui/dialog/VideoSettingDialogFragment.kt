/*
 * Shows the video player's settings menu as a dialog tied to one player session, whose presenter
 * is found through the session tag given to newInstance. initView builds the settings grid,
 * brightness bar, night and mirror switches, decoder radio group and sleep-timer row from the
 * presenter's current state. initSettingItem decides which items and rows appear. It sends item
 * clicks to the presenter, to the cast flow, or to the host through VideoSettingListener. While
 * the dialog is open it is the presenter's settingsListener, so loop, favorite, core and
 * setting-info callbacks redraw the adapter; onDismiss unregisters it.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseMenuDialogFragment
import com.elvino.transfer.feature.player.base.sleep.SleepCustomDialogFragment
import com.elvino.transfer.feature.player.ui.ui.adapter.VideoSettingAdapter
import com.elvino.transfer.feature.player.ui.ui.adapter.VideoSettingAdapter.VideoSettingItem
import com.elvino.transfer.feature.player.ui.ui.fragment.CastDeviceListFragment
import com.elvino.transfer.feature.tvcast.CastDeviceController
import app.activation.state.Logger2
import app.common.CommonEnv
import app.common.core.lib.media.player.sleep.SleepTimer
import app.media.player.apollo.DrawableFactory
import app.media.player.apollo.ToastUtils
import app.player.model.CastHelpClickListener
import app.player.model.CastPlayer
import app.player.model.PlaybackCallback
import app.player.model.SelectionListener
import app.player.control.view.PlayerControllerView
import app.player.controller.PlayerSettingsListener
import app.player.controller.VideoDecoderPresenter
import app.player.controller.VideoPlayerPresenter
import app.player.subtitle.BrightnessUtils
import app.service.ServiceLocator
import kotlinx.android.synthetic.main.player_dialog_video_setting.*

class VideoSettingDialogFragment : BaseMenuDialogFragment(), PlayerSettingsListener, View.OnClickListener {

    // Read once, on first access, from the arguments set by newInstance; requireArguments throws
    // if the fragment was created without arguments.
    private val sessionTag: String by lazy { requireArguments().getString("session_tag", "") }
    // Presenter shared with the player for the same session tag; every state read and change in
    // this dialog goes through it.
    private val mPlayerPresenter: VideoPlayerPresenter by lazy { VideoPlayerPresenter.getOrCreate(sessionTag) }

    // Kept as fields because the click handler compares titles against them; initSettingItem
    // recreates them on every call.
    private var mAudioTrack: VideoSettingItem? = null
    private var mAbRepeat: VideoSettingItem? = null
    private var mCut: VideoSettingItem? = null
    private var mScreenShot: VideoSettingItem? = null
    private var mAdapter: VideoSettingAdapter? = null
    // List passed to the adapter in initView; initSettingItem clears and refills it, so item
    // positions depend on the visibility rules there.
    private var mSettingItems: MutableList<VideoSettingItem> = mutableListOf()

    private var videoSettingListener: VideoSettingListener? = null

    // Local copies of favorite state and loop mode, pushed into the adapter by setFavorite and
    // setLoopMode.
    private var isFavorite: Boolean = false
    private var loopMode: Int = 0
    // initSettingItem recomputes these flags from PlaybackCallback each time it runs, so values
    // given to the setters below last only until the next rebuild.
    private var showFavorite: Boolean = false
    private var showEqualizer: Boolean = true
    private var showABRepeat: Boolean = true
    private var showCut: Boolean = true
    private var showSleepTimer: Boolean = true
    private var showShare: Boolean = true
    private var showCast: Boolean = true
    private var isShowVideoDecoder: Boolean = true

    // Player core type copied into the adapter in initView and replaced by onCurrentCore or
    // setCurrentPlayerType.
    private var currentPlayerType = 1004
    private var sleepDialog: SleepCustomDialogFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.player_dialog_video_setting
    }

    // Portrait fills the width. Landscape takes half the screen width, plus dp2px(20f) when
    // density is at most 1.5; a 1280 px wide screen gives 640, plus that dp2px result on
    // low-density screens.
    override fun getWidth(): Int {
        return if (isPortrait()) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else if (requireContext().resources.displayMetrics.density <= 1.5) {
            Logger2.getScreenWidth(requireContext()) / 2 + Logger2.dp2px(requireContext(), 20f)
        } else {
            Logger2.getScreenWidth(requireContext()) / 2
        }
    }

    override fun getHeight(): Int {
        return if (isPortrait()) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun initEvent() {
        pbBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Every progress change goes to the presenter, because fromUser is not checked.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mPlayerPresenter.setScreenBrightness(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })
    }

    override fun initView(bundle: Bundle?) {
        // Without videoInfo there is nothing to configure, so the dialog closes before any view is
        // bound.
        if (mPlayerPresenter.videoInfo == null) {
            dismissAllowingStateLoss()
            return
        }
        // Receives onLoopModeChange, onFavoriteStateChange, onCurrentCore and onUpdateSettingInfo
        // from the presenter until onDismiss clears it.
        mPlayerPresenter.settingsListener = this
        // mAdapter is still null here, so this only stores the mode; it is copied into the adapter
        // a few lines below.
        setLoopMode(mPlayerPresenter.playMode)
        val margins16 = Logger2.dp2px(context, 16f)
        val margins10 = Logger2.dp2px(context, 10f)
        // Screens with density above 1.5 get four columns and 16 dp padding; others get three
        // columns and 10 dp.
        if (requireContext().resources.displayMetrics.density > 1.5) {
            recyclerView.layoutManager = GridLayoutManager(context, 4)
            recyclerView.setPadding(margins16, margins16, margins16, margins16)
        } else {
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
            recyclerView.setPadding(margins10, margins10, margins10, margins10)
        }
        // The adapter must exist and hold its state before initSettingItem, which uses mAdapter
        // with !! to attach the click listener.
        mAdapter = VideoSettingAdapter(mSettingItems)
        recyclerView.adapter = mAdapter!!
        // The starting favorite state comes from the video's isCollection flag, not from the
        // isFavorite field.
        mAdapter!!.isFavorite = mPlayerPresenter.videoInfo!!.isCollection
        mAdapter!!.loopMode = loopMode
        mAdapter!!.currentPlayerType = currentPlayerType
        initSettingItem()
        updateOrientation()
        pbBrightness.max = BrightnessUtils.getMaxBrightness()
        pbBrightness.progress = mPlayerPresenter.getScreenBrightness()
        // With no item animator, the full refreshes from setFavorite, setLoopMode and
        // onCurrentCore redraw without change animations.
        recyclerView.itemAnimator = null
        switchNightMode.isChecked = mPlayerPresenter.isNightMode
        // The checked argument is ignored: each change flips the presenter's isNightMode. Switch
        // and presenter agree because the switch starts from the presenter's value.
        switchNightMode.setOnCheckedChangeListener { _, _ ->
            mPlayerPresenter.apply {
                val context = context
                if (context != null) {
                    isNightMode = !isNightMode
                    if (isNightMode) {
                        ToastUtils.showToast(context.getString(R.string.video_tip_night_mode))
                    } else {
                        ToastUtils.showToast(context.getString(R.string.video_normal_mode))
                    }
                    // The cast expects playerView to be a PlayerControllerView, and any other
                    // non-null view throws ClassCastException. The night overlay inside it is
                    // shown or hidden to match.
                    playerView?.apply {
                        (this as PlayerControllerView).view.findViewById<View>(R.id.viewNightMode).visibility = if (isNightMode) View.VISIBLE else View.GONE
                    }
                    Logger2.event("play_action").apply {
                        put("type", "video")
                        put("from", mPlayerPresenter.getFromTag())
                        put("act", "night_mode")
                        put("state", if (isNightMode) "1" else "0")
                    }.send()
                }
            }
        }
        // Checked buttons use the primary color and unchecked ones white; the state list is
        // matched in order, so the empty set is the fallback.
        rbHW.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(ContextCompat.getColor(requireContext(), R.color.player_ui_colorPrimary), Color.WHITE)))
        rbSW.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(ContextCompat.getColor(requireContext(), R.color.player_ui_colorPrimary), Color.WHITE)))
        pbBrightness.progressDrawable = DrawableFactory.createLayerDrawable(Color.parseColor("#DDDDDD"), 0, 0, 0, ContextCompat.getColor(requireContext(), R.color.player_ui_colorAccent), 0)
    }

    override fun onLoopModeChange(loopMode: Int) {
        // Presenter callback; refreshes the loop icon through setLoopMode.
        setLoopMode(loopMode)
    }

    override fun onFavoriteStateChange(isFavorite: Boolean) {
        setFavorite(isFavorite)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops the presenter from calling back into a dismissed dialog.
        mPlayerPresenter.settingsListener = null
    }

    override fun onClick(v: View?) {
        // Each branch yields the state code logged below: 0 for off, 1 to 4 for the 15, 30, 45 and
        // 60 minute presets, and 0 for the custom button, whose real choice is logged later as 5.
        // v must be non-null.
        val from = when (v!!.id) {
            R.id.rbTurnOff -> {
                SleepTimer.cancel()
                videoSettingListener?.onSleepTimerChanged()
                "0"
            }
            R.id.rbMin15 -> {
                // 15 * 60 * 1000 = 900000 ms; the other presets scale the same way.
                startSleep(15 * 60 * 1000L)
                videoSettingListener?.onSleepTimerChanged()
                "1"
            }
            R.id.rbMin30 -> {
                startSleep(30 * 60 * 1000L)
                videoSettingListener?.onSleepTimerChanged()
                "2"
            }
            R.id.rbMin45 -> {
                startSleep(45 * 60 * 1000L)
                videoSettingListener?.onSleepTimerChanged()
                "3"
            }
            R.id.rbMin60 -> {
                startSleep(60 * 60 * 1000L)
                videoSettingListener?.onSleepTimerChanged()
                "4"
            }
            R.id.rbCustom -> {
                // The custom dialog reports the picked time in milliseconds. Its own event logs
                // state 5 with the duration in seconds, so 5400000 ms is sent as 5400.
                sleepDialog = SleepCustomDialogFragment().also {
                    it.timeSelectListener = { time, _ ->
                        startSleep(time)
                        videoSettingListener?.onSleepTimerChanged()

                        Logger2.event("play_action").apply {
                            put("type", "video")
                            put("from", mPlayerPresenter.getFromTag())
                            put("act", "sleep_timer")
                            put("state", "5")
                            put("duration", (time / 1000L).toString())
                        }.send()
                    }
                }
                // The custom dialog gets this dialog as its parent and the same fullScreen
                // setting, is shown, and then this dialog is dismissed.
                sleepDialog!!.parentDialog = this
                sleepDialog!!.fullScreen = fullScreen
                Logger2.showDialog(sleepDialog!!, requireContext())
                dismiss()
                "0"
            }
            else -> "0"
        }

        // Sent for every click handled here, including the custom button, which logs 0 before any
        // time is picked.
        Logger2.event("play_action").apply {
            put("type", "video")
            put("from", mPlayerPresenter.getFromTag())
            put("act", "sleep_timer")
            put("state", from)
        }.send()
    }

    private fun startSleep(time: Long) {
        // Starts the shared SleepTimer and confirms with a toast; callers notify the host listener
        // afterwards.
        SleepTimer.start(time)
        ToastUtils.showResToast(com.elvino.transfer.feature.player.base.R.string.player_ui_sleep_is_set)
    }

    override fun onCurrentCore(type: Int) {
        // A full refresh so every item re-reads the core type.
        currentPlayerType = type
        mAdapter?.currentPlayerType = currentPlayerType
        mAdapter?.notifyDataSetChanged()
    }

    override fun onUpdateSettingInfo(isFavorite: Boolean, speed: Int, isBusy: Boolean, showMore: Boolean) {
        // Rebuilds the item list from the presenter's current state, then applies the favorite
        // flag.
        initSettingItem()
        setFavorite(isFavorite)
    }

    @SuppressLint("ResourceAsColor")
    private fun initSettingItem() {
        // Clearing first lets this run again from onUpdateSettingInfo without duplicating items.
        // It relies on initView having created mAdapter.
        mSettingItems.clear()
        // Each call builds fresh items, and the click handler below captures these instances.
        val loopSetting = VideoSettingItem(R.drawable.video_ic_loop_none, requireContext().getString(R.string.video_setting_loop))
        val favoriteSetting = VideoSettingItem(R.drawable.video_ic_movie_uncollection, requireContext().getString(R.string.video_setting_favorite))
        mAudioTrack = VideoSettingItem(R.drawable.video_ic_audio_track, requireContext().getString(R.string.video_setting_audio_track))
        mAbRepeat = VideoSettingItem(R.drawable.video_ic_ab, requireContext().getString(R.string.video_setting_ab_repeat))
        mCut = VideoSettingItem(R.drawable.video_ic_recorder, requireContext().getString(R.string.video_setting_cut))
        mScreenShot = VideoSettingItem(R.drawable.video_ic_screenshot, requireContext().getString(R.string.video_setting_screenshot))
        val shareSetting = VideoSettingItem(R.drawable.video_ic_share, requireContext().getString(R.string.video_setting_share))
        val castSetting = VideoSettingItem(R.drawable.video_ic_setting_cast, requireContext().getString(R.string.video_setting_cast))
        val tutorialSetting = VideoSettingItem(R.drawable.video_ic_tutorials, requireContext().getString(R.string.video_setting_tutorials))

        // Clicks are matched by comparing the tapped item's display title with each known title in
        // the order below, so if two titles were ever equal, the first matching branch would win.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            val item = mSettingItems[position].getDisplayTitle()
            if (item == loopSetting.getDisplayTitle()) {
                // The new mode returns through onLoopModeChange, which refreshes the icon.
                mPlayerPresenter.switchLoopMode("play_mode")
            } else if (item == favoriteSetting.getDisplayTitle()) {
                mPlayerPresenter.apply {
                    // With no SelectionListener service registered, a favorite tap changes
                    // nothing.
                    val selectionListener = Logger2.getService(SelectionListener::class.java)
                    if (selectionListener != null) {
                        val videoInfo = videoInfo
                        if (videoInfo != null) {
                            // Built from the state before the flip: a video that is not yet a
                            // favorite gives add_favorites, otherwise remove_favorites.
                            val type = "${if (!videoInfo.isCollection) "add" else "remove"}_favorites"
                            videoInfo.isCollection = !videoInfo.isCollection
                            Logger2.event("play_action").apply {
                                put("type", "video")
                                put("from", getFromTag())
                                put("act", type)
                            }.send()
                            // The flag is flipped and logged above in any case; the position,
                            // duration and listener calls below need a playerWrapper.
                            // settingsListener is normally this dialog, so onFavoriteStateChange
                            // ends in setFavorite.
                            playerWrapper?.apply {
                                mPlayerPresenter.videoInfo?.currentPosition = currentPosition.toLong()
                                // A duration of 0 or less is filled from the player before the
                                // video goes to the selection listener.
                                if (videoInfo.durationTime <= 0) {
                                    videoInfo.durationTime = duration
                                }
                                selectionListener.onSelectionChanged(sessionTag, videoInfo.isCollection, videoInfo)
                                settingsListener?.onFavoriteStateChange(videoInfo.isCollection)
                            }
                        }
                    }
                }
            } else if (item == mAudioTrack!!.getDisplayTitle()) {
                videoSettingListener?.onAudioTrackClick(view)
            } else if (item == mAbRepeat!!.getDisplayTitle()) {
                // The view id is rewritten to a player control id so the host's onSettingItemClick
                // can tell items apart by id; the screenshot, share and tutorial branches do the
                // same.
                view.id = R.id.player_ab_repeat
                videoSettingListener?.onSettingItemClick(view)
            } else if (item == mCut!!.getDisplayTitle()) {
                // While isReady reports true the tap is ignored and the row is not refreshed;
                // otherwise click_cut is stored and the host is told.
                if (mPlayerPresenter.isReady()) {
                    return@setOnItemClickListener
                } else {
                    Logger2.putBoolean("click_cut", true)
                    view.id = R.id.player_recorder
                    videoSettingListener?.onSettingItemClick(view)
                }
            } else if (item == mScreenShot!!.getDisplayTitle()) {
                view.id = R.id.player_screenshot
                videoSettingListener?.onSettingItemClick(view)
            } else if (item == shareSetting.getDisplayTitle()) {
                view.id = R.id.player_share
                videoSettingListener?.onSettingItemClick(view)
            } else if (item == castSetting.getDisplayTitle()) {
                // Casting needs a playlist; without one the tap is ignored and the dialog stays
                // open.
                if (mPlayerPresenter.playlistState?.videoInfos == null) return@setOnItemClickListener
                Logger2.event("play_action").apply {
                    put("type", "video")
                    put("from", mPlayerPresenter.getFromTag())
                    put("act", "cast")
                }.send()
                // Local playback is muted before the device list or the Wi-Fi dialog appears.
                mPlayerPresenter.isMuted = true
                val castPlayer = CastPlayer.instance
                val videoList = mPlayerPresenter.playlistState?.videoInfos ?: return@setOnItemClickListener
                // A missing current position falls back to the first video.
                val currentPos = mPlayerPresenter.playlistState?.currentPos ?: 0
                val activity = Logger2.findActivity(requireContext()) as? androidx.appcompat.app.AppCompatActivity
                if (activity != null) {
                    // With casting enabled, a device list fragment gets the playlist and start
                    // position. Otherwise an alert offers a help button bound to the same data.
                    // Nothing is shown if no AppCompatActivity is found.
                    if (CastDeviceController.get().isCastEnable()) {
                        Logger2.event("cast_action").put("from", "video_play").put("act", "click").send()
                        val bundle = Bundle()
                        bundle.putString("FROM", "video_play")
                        CastDeviceListFragment().run {
                            arguments = bundle
                            setData(videoList, currentPos)
                            show(activity.supportFragmentManager, "CastDeviceListFragment")
                        }
                    } else {
                        AlertDialog.Builder(requireContext()).setMessage(R.string.tv_cast_device_wifi_disconnect).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.tv_cast_device_list_help, CastHelpClickListener(activity, castPlayer, videoList, currentPos, "video_play", requireContext())).show()
                    }
                }
                // The dialog closes on every cast path that passed the playlist checks.
                dismiss()
            } else if (item == tutorialSetting.getDisplayTitle()) {
                view.id = R.id.tutorials
                videoSettingListener?.onSettingItemClick(view)
            }
            // Every branch reaches this except the early returns above, so the tapped cell
            // redraws.
            adapter.notifyItemChanged(position)
        }
        // A missing PlaybackCallback counts as enabled for every item, since null != false is
        // true. Favorite, cut, share and cast are also hidden for videos that isUnsupportedVideo
        // reports.
        val playbackCallback = ServiceLocator.get(PlaybackCallback::class.java)
        showFavorite = if (playbackCallback?.isFavoriteItemEnabled() != false) !Logger2.isUnsupportedVideo(mPlayerPresenter.videoInfo ?: throw NullPointerException()) else false
        showEqualizer = playbackCallback?.isEqualizerItemEnabled() != false
        showABRepeat = playbackCallback?.isAbRepeatItemEnabled() != false
        showCut = if (playbackCallback?.isCutItemEnabled() != false) !Logger2.isUnsupportedVideo(mPlayerPresenter.videoInfo ?: throw NullPointerException()) else false
        showSleepTimer = playbackCallback?.isSleepTimerItemEnabled() != false
        showShare = if (playbackCallback?.isShareAndGuideEnabled() != false) !Logger2.isUnsupportedVideo(mPlayerPresenter.videoInfo ?: throw NullPointerException()) else false
        showCast = if (playbackCallback?.isCastItemEnabled() != false) !Logger2.isUnsupportedVideo(mPlayerPresenter.videoInfo ?: throw NullPointerException()) else false
        isShowVideoDecoder = playbackCallback?.isDecoderSwitchEnabled() != false

        // AB repeat and cut need a positive duration, so a video with durationTime 0 never shows
        // them.
        val isValidVideo = if (mPlayerPresenter.videoInfo != null) (mPlayerPresenter.videoInfo ?: throw NullPointerException()).durationTime > 0 else false
        // Order: loop, cast, favorite, AB repeat, cut, audio track, screenshot, share, tutorials.
        // Loop and tutorials always appear. A locked controller removes cast, AB repeat, cut,
        // audio track and screenshot. An ended video removes favorite, AB repeat and cut.
        // isRecycled removes cast, AB repeat, cut and screenshot.
        mSettingItems.apply {
            add(loopSetting)
            if (showCast && !mPlayerPresenter.isRecycled && !isControllerLocked()) {
                add(castSetting)
            }
            if (showFavorite && !mPlayerPresenter.isEnded) {
                add(favoriteSetting)
            }
            if (!isControllerLocked()) {
                if (!mPlayerPresenter.isRecycled && !mPlayerPresenter.isEnded && isValidVideo) {
                    if (showABRepeat) {
                        add(mAbRepeat!!)
                    }
                    if (showCut) {
                        add(mCut!!)
                    }
                }
                add(mAudioTrack!!)
                if (!mPlayerPresenter.isRecycled) {
                    add(mScreenShot!!)
                }
            }
            if (showShare) {
                add(shareSetting)
            }
            add(tutorialSetting)
        }

        //设置解码器
        if (isShowVideoDecoder and !mPlayerPresenter.isRecycled and !isControllerLocked()) {
            // The decoder row needs the callback flag, isRecycled off and an unlocked controller.
            llDecoder.visibility = View.VISIBLE
            //use last time decoder type (0: none saved, 1: software, 2: hardware)
            val coreType = VideoDecoderPresenter.getInstance().let { decoder ->
                decoder.videoInfo?.let { videoInfo ->
                    val decoderCallback = if (videoInfo.decoderType == 0) ServiceLocator.get(PlaybackCallback::class.java) else null
                    // With no videoInfo in the decoder presenter the result is 2. With decoderType
                    // 0 and a callback, prefersHardwareDecoder picks 2 or 1. Otherwise the stored
                    // decoderType is used. A stored 0 with no callback checks the software button,
                    // because only 2 checks hardware.
                    if (decoderCallback != null) {
                        if (decoderCallback.prefersHardwareDecoder()) 2 else 1
                    } else {
                        videoInfo.decoderType
                    }
                } ?: 2
            }
            // The listener is detached while the first button is checked, so restoring state
            // neither calls setCurrentCore nor logs a decoder event.
            rgDecoder.setOnCheckedChangeListener(null)
            if (coreType == 2) {
                rbHW.isChecked = true
            } else {
                rbSW.isChecked = true
            }
            rgDecoder.setOnCheckedChangeListener(DecoderCheckedListener())
            // Software decoding is offered only when the wrapper has a playerManager; otherwise
            // the button is dimmed to 0.2 alpha and disabled.
            if (mPlayerPresenter.playerWrapper?.playerManager != null) {
                rbSW.alpha = 1f
                rbSW.isEnabled = true
            } else {
                rbSW.alpha = 0.2f
                rbSW.isEnabled = false
            }
        } else {
            llDecoder.visibility = View.GONE
        }

        //设置定时关闭
        if (showSleepTimer) {
            llTimer.visibility = View.VISIBLE
            // With no timer running, Turn off is highlighted. Otherwise the preset equal to the
            // timer's duration is highlighted, so 1800000 ms picks the 30-minute button, and any
            // other duration picks Custom.
            if (!SleepTimer.isActive()) {
                rbTurnOff.setTextColor(ContextCompat.getColor(requireContext(), R.color.player_ui_colorPrimary))
            } else {
                rbTurnOff.setTextColor(Color.WHITE)
                val targetTextView: TextView =
                    when (SleepTimer.getTimerState().duration) {
                        (15 * 60 * 1000).toLong() -> {
                            rbMin15
                        }
                        (30 * 60 * 1000).toLong() -> {
                            rbMin30
                        }
                        (45 * 60 * 1000).toLong() -> {
                            rbMin45
                        }
                        (60 * 60 * 1000).toLong() -> {
                            rbMin60
                        }
                        else -> {
                            rbCustom
                        }
                    }
                targetTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.player_ui_colorPrimary))
            }
            // Listeners are attached only when the row is shown, and all six lead to onClick.
            rbTurnOff.setOnClickListener(this)
            rbMin15.setOnClickListener(this)
            rbMin30.setOnClickListener(this)
            rbMin45.setOnClickListener(this)
            rbMin60.setOnClickListener(this)
            rbCustom.setOnClickListener(this)
        } else {
            llTimer.visibility = View.GONE
        }

        // Mirror controls are hidden while the controller is locked.
        if (isControllerLocked()) {
            tvMirrorMode.visibility = View.GONE
            switchMirrorMode.visibility = View.GONE
        } else {
            tvMirrorMode.visibility = View.VISIBLE
            switchMirrorMode.visibility = View.VISIBLE
            // The switch shows and flips the presenter's isRecycled flag and ignores the checked
            // argument. setVideoRotated receives the new value, and the next rebuild hides the
            // items gated on isRecycled.
            switchMirrorMode.isChecked = mPlayerPresenter.isRecycled
            switchMirrorMode.setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->
                mPlayerPresenter.apply {
                    isRecycled = !isRecycled
                    if (isRecycled) {
                        ToastUtils.showToast("Mirror mode")
                    } else {
                        ToastUtils.showToast(CommonEnv.context.getString(R.string.video_normal_mode))
                    }
                    playerWrapper?.setVideoRotated(isRecycled)
                    Logger2.event("play_action").apply {
                        put("type", "video")
                        put("from", getFromTag())
                        put("act", "mirror_mode")
                        put("state", (if (isRecycled) 1 else 0).toString())
                    }.send()
                }
            }
        }
    }

    /** Whether the player's controls are locked (the controller view's lock button). */
    private fun isControllerLocked(): Boolean = (mPlayerPresenter.playerView as? PlayerControllerView)?.isLocked == true

    // Host callbacks for item, audio-track and sleep-timer events; with no listener set, those
    // forwarded clicks are dropped.
    fun getVideoSettingListener(): VideoSettingListener? {
        return videoSettingListener
    }

    fun setVideoSettingListener(listener: VideoSettingListener?) {
        videoSettingListener = listener
    }

    fun getCurrentPlayerType() = currentPlayerType

    // Only stores the value; unlike onCurrentCore it does not update the adapter, so it matters
    // only if called before initView copies it.
    fun setCurrentPlayerType(type: Int) {
        currentPlayerType = type
    }

    fun isFavorite() = isFavorite

    // Works before initView too, because mAdapter is reached with ?. and the field is still
    // stored.
    fun setFavorite(isFavorite: Boolean) {
        this.isFavorite = isFavorite
        mAdapter?.isFavorite = isFavorite
        mAdapter?.notifyDataSetChanged()
    }

    fun getLoopMode() = loopMode

    // Called from initView before the adapter exists and from onLoopModeChange afterwards; the ?.
    // calls cover both cases.
    fun setLoopMode(loopMode: Int) {
        this.loopMode = loopMode
        mAdapter?.loopMode = loopMode
        mAdapter?.notifyDataSetChanged()
    }

    fun getShowFavorite(): Boolean {
        return showFavorite
    }

    fun setShowFavorite(showFavorite: Boolean) {
        this.showFavorite = showFavorite
    }

    fun getShowEqualizer(): Boolean {
        return showEqualizer
    }

    fun setShowEqualizer(showEqualizer: Boolean) {
        this.showEqualizer = showEqualizer
    }

    fun getShowABRepeat(): Boolean {
        return showABRepeat
    }

    fun setShowABRepeat(showABRepeat: Boolean) {
        this.showABRepeat = showABRepeat
    }

    fun getShowCut(): Boolean {
        return showCut
    }

    fun setShowCut(showCut: Boolean) {
        this.showCut = showCut
    }

    fun getShowSleepTimer(): Boolean {
        return showSleepTimer
    }

    fun setShowSleepTimer(showSleepTimer: Boolean) {
        this.showSleepTimer = showSleepTimer
    }

    fun getShowShare(): Boolean {
        return showShare
    }

    fun setShowShare(showShare: Boolean) {
        this.showShare = showShare
    }

    fun getShowCast(): Boolean {
        return showCast
    }

    fun setShowCast(showCast: Boolean) {
        this.showCast = showCast
    }

    fun isShowVideoDecoder(): Boolean {
        return isShowVideoDecoder
    }

    fun setShowVideoDecoder(showVideoDecoder: Boolean) {
        isShowVideoDecoder = showVideoDecoder
    }

    companion object {
        @JvmStatic
        fun newInstance(sessionTag: String): VideoSettingDialogFragment {
            return VideoSettingDialogFragment().apply {
                arguments = Bundle().apply { putString("session_tag", sessionTag) }
            }
        }
    }

    // Item clicks arrive with the view id rewritten to a player control id. Audio-track clicks
    // arrive with the original view. Sleep-timer changes follow each preset, turn-off or custom
    // pick.
    interface VideoSettingListener {
        fun onSettingItemClick(view: View?)

        fun onAudioTrackClick(view: View?)

        fun onSleepTimerChanged()
    }

    // A nested class with no reference to the dialog: it switches the shared VideoDecoderPresenter
    // core and logs with a fixed from value instead of the session's tag.
    class DecoderCheckedListener : RadioGroup.OnCheckedChangeListener {

        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // 1 is the default, so the hardware button and any other id log 1; only software logs
            // 2.
            var stateText = "1"
            when (checkedId) {
                R.id.rbHW -> {
                    //硬解码
                    VideoDecoderPresenter.getInstance().setCurrentCore(2)
                }
                R.id.rbSW -> {
                    //软解码
                    VideoDecoderPresenter.getInstance().setCurrentCore(1)
                    stateText = "2"
                }
            }
            Logger2.event("play_action").apply {
                put("type", "video")
                put("from", "video_play")
                put("act", "decoder")
                put("state", stateText)
            }.send()
        }
    }

}
