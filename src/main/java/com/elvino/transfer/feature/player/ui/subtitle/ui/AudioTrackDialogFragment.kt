/*
 * Shows a dialog that lists the current media's audio tracks and lets the user shift the audio
 * sync offset. Everything goes through the VideoPlayerPresenter for the session tag given to
 * newInstance. The selected track id and the offset, kept in milliseconds, are read from and
 * written to its videoInfo and applied to its playerWrapper. The plus and minus buttons get
 * SyncStepListener instances, which call plusTime or subTime and then updateSyncDuration. The
 * fragment registers itself as the presenter's track listener in initView and clears that again in
 * onDismiss.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.player.controller.TrackChangeListener
import app.player.controller.VideoPlayerPresenter
import app.player.db.VideoDataUpdater
import app.common.util.lazyValue
import media.metadata.TrackEntry
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.elvino.transfer.feature.player.base.widget.SkinColorPrimaryImageView
import com.elvino.transfer.feature.player.ui.ui.widget.LongPressView
import java.math.BigDecimal
import java.math.RoundingMode

class AudioTrackDialogFragment : BaseChildDialogFragment(), View.OnClickListener, TrackChangeListener {


    companion object {
        @JvmStatic
        fun newInstance(sessionTag: String) = AudioTrackDialogFragment().apply {
            arguments = Bundle().apply {
                putString("session_tag", sessionTag)
            }
        }
    }

    /**
     * Falls back to an empty tag when the argument is absent, so getOrCreate still receives a
     * non-null string.
     */
    private val sessionTag by lazyValue {
        requireArguments().getString("session_tag", "")
    }


    private val mPresenter by lazyValue { VideoPlayerPresenter.getOrCreate(sessionTag) }

    /**
     * Audio offset in seconds; initView seeds it from videoInfo.totalSize, so a stored 1500
     * becomes 1.5.
     */
    var curOffsetTime = 0f

    fun plusTime() {
        curOffsetTime += SyncStepListener.STEP
        updateTimeText()
    }

    fun subTime() {
        curOffsetTime -= SyncStepListener.STEP
        updateTimeText()
    }

    /**
     * Converts the offset to milliseconds, truncating toward zero, so 0.4 gives 400 and -0.1 gives
     * -100. Without a playerWrapper nothing is stored or applied, but the analytics event is still
     * sent.
     */
    fun updateSyncDuration() {
        val finalTime = (curOffsetTime * 1000).toLong()
        val presenter = mPresenter
        val player = presenter.playerWrapper
        if (player != null) {
            // The millisecond offset is kept in totalSize, the same field initView divides by 1000
            // to restore the shown value.
            presenter.videoInfo.totalSize = finalTime
            player.setAudioOffset(finalTime)
            Logger2.log(
                "QT_PlayerPresenter",
                "audioOffset = $finalTime"
            )
        }
        Logger2.event("audiotrack_action").put("act", "sync_adjust")
            .put("sync_duration", curOffsetTime.toString()).send()
    }

    private fun updateTimeText() {
        view?.run {
            // Rounding runs only when the view and tvSyncTime exist. The rounded value replaces
            // curOffsetTime itself, so float drift from repeated 0.1 steps does not build up; a
            // sum like 0.3000001 is stored as 0.3.
            findViewById<TextView>(R.id.tvSyncTime)?.run {
                // round to one decimal place before showing
                curOffsetTime = BigDecimal(curOffsetTime.toString()).setScale(
                    SyncStepListener.STEP_DECIMAL_POINT, RoundingMode.HALF_UP
                ).toFloat()
                text = "${curOffsetTime}s"
            }
        }
    }

    /**
     * In portrait the dialog takes the full width and half the screen height; in landscape it
     * takes half the width and the full height.
     */
    override fun getHeight() = if (isPortrait()) {
        Logger2.getScreenHeight(context) / 2
    } else MATCH_PARENT

    override fun getLayoutId(): Int {
        return R.layout.layout_video_track
    }

    override fun getWidth() = if (isPortrait()) MATCH_PARENT else {
        Logger2.getScreenWidth(context) / 2
    }

    override fun initEvent() {
        super.initEvent()
        requireView().run {
            findViewById<ImageView>(R.id.ivBack).setOnClickListener(this@AudioTrackDialogFragment)
            findViewById<TextView>(R.id.tvTitle).setOnClickListener(this@AudioTrackDialogFragment)
            findViewById<LongPressView>(R.id.pvPlus)
                .onActionListener = SyncStepListener(SyncStepListener.TYPE_PLUS, this@AudioTrackDialogFragment)
            findViewById<LongPressView>(R.id.pvSub)
                .onActionListener = SyncStepListener(SyncStepListener.TYPE_SUB, this@AudioTrackDialogFragment)
        }
    }

    /**
     * With no videoInfo the dialog closes at once, before the list is built or the time text is
     * set.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mPresenter.trackListener = this
        mPresenter.videoInfo?.let { videoInfo ->
            curOffsetTime = videoInfo.totalSize / 1000f
        } ?: run {
            dismiss()
            return
        }
        // Row 0 is always a placeholder named "-1" whose url holds the "none" label, followed by
        // the media's extra tracks when there are any.
        val videoTrackList = arrayListOf<TrackEntry>()
        videoTrackList.add(TrackEntry().apply {
            name = "-1"
            url = requireContext().getString(R.string.palyer_ui_none_subtitle)
        })
        mPresenter.mediaInfo?.extraTracks?.apply {
            videoTrackList.addAll(this)
        }

        requireView().findViewById<RecyclerView>(R.id.video_track_list)
            .run {
                layoutManager = LinearLayoutManager(this@AudioTrackDialogFragment.context)
                adapter = AudioTrackAdapter(videoTrackList).apply {
                    setOnItemClickListener { _, _, position ->
                        val presenter = mPresenter
                        // The track name doubles as the id saved in audioTrackId and passed to
                        // setAudioTrack, so the placeholder selects "-1". The choice is persisted
                        // only when a player exists.
                        val trackId = videoTrackList[position].name
                        if (presenter.playerWrapper != null) {
                            val videoInfo = presenter.videoInfo
                            videoInfo.audioTrackId = trackId
                            VideoDataUpdater.launchVideoUpdate(videoInfo)
                            presenter.playerWrapper?.setAudioTrack(trackId)
                        }
                        // The state is "0" for the placeholder, "2" for a later row also named
                        // "-1", and "1" otherwise. The count leaves out the placeholder, so three
                        // real tracks report "3".
                        var type: String
                        if (position == 0) {
                            type = "0"
                        } else if (!videoTrackList[position].name.equals("-1")) {
                            type = "1"
                        } else {
                            type = "2"
                        }
                        Logger2.event("audiotrack_action")
                            .put("act", "chang_track")
                            .put("count", "${videoTrackList.size - 1}")
                            .put("state", type)
                            .send()
                    }
                }
            }
        updateTimeText()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack, R.id.tvTitle -> {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Clearing the listener stops the presenter from calling onTracksChanged on this fragment
     * after it is gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mPresenter.trackListener = null
    }

    /**
     * Rebinds the existing rows so the selection marks follow the presenter's current
     * audioTrackId; the track list itself is not rebuilt.
     */
    override fun onTracksChanged() {
        view?.findViewById<RecyclerView>(R.id.video_track_list)?.run {
            adapter?.notifyDataSetChanged()
        }
    }

    inner class AudioTrackAdapter(videoTrackList: List<TrackEntry>) :
        BaseQuickAdapter<TrackEntry, BaseViewHolder>(R.layout.adapter_audio_track, videoTrackList) {
        override fun convert(helper: BaseViewHolder?, item: TrackEntry) {

            val ivSelect =
                helper?.getView<SkinColorPrimaryImageView>(R.id.ivSelect)
            ivSelect?.setAutoFilterLightColor(false)
            ivSelect?.let {
                // A row is marked as selected when its name equals the stored audioTrackId.
                if (item.name == mPresenter.videoInfo?.audioTrackId) {
                    it.setImageResource(R.drawable.ic_circle_selected_track)
                    it.isSelected = true
                } else {
                    it.setImageResource(R.drawable.ic_circle_unselected_track)
                    it.isSelected = false
                }
            }
            // Empty url and mimeType give the default string, and one empty field gives the other
            // one. With both present the label is "url-mimeType", so "eng" and "aac" give
            // "eng-aac".
            val name: String? = when {
                TextUtils.isEmpty(item.url) -> {
                    if (TextUtils.isEmpty(item.mimeType)) {
                        mContext.resources.getString(R.string.player_ui_default)
                    } else {
                        item.mimeType
                    }
                }
                TextUtils.isEmpty(item.mimeType) -> {
                    item.url
                }
                else -> {
                    item.url+"-"+item.mimeType
                }
            }

            helper?.setText(R.id.tvTrackName, name)
        }

    }

}
