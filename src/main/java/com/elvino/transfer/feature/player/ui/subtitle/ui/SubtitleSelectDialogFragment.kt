/*
 * Shows a dialog that lists the subtitle choices for the current video and switches the
 * presenter's track when a row is tapped. In full screen the presenter comes from a per-session
 * registry keyed by the session tag; otherwise the cast presenter singleton is used. initView
 * registers the fragment as the presenter's track listener and onDismiss clears it, so track
 * changes only redraw the list while the dialog is open. The list is built once from a "none"
 * entry, the presenter's media tracks and the video's local subtitle file. Rows are marked
 * selected by comparing each entry's name with the video info's extraInfo.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.lazyValue
import media.metadata.TrackEntry
import app.activation.state.Logger2
import app.player.controller.CastPlayerPresenter
import app.player.controller.TrackChangeListener
import app.player.controller.VideoPlayerPresenter
import app.media.player.apollo.DimenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.elvino.transfer.feature.player.base.widget.SkinColorPrimaryImageView
import java.io.File

class SubtitleSelectDialogFragment : BaseChildDialogFragment(), TrackChangeListener {

    companion object {
        @JvmStatic
        fun newInstance(sessionTag: String): SubtitleSelectDialogFragment {
            return SubtitleSelectDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("session_tag", sessionTag)
                }
            }
        }
    }

    /**
     * Falls back to an empty string when the fragment was not created through newInstance.
     */
    private val sessionTag: String by lazyValue {
        requireArguments().getString("session_tag", "")
    }

    private val mPresenter: VideoPlayerPresenter by lazyValue {
        if (fullScreen) {
            VideoPlayerPresenter.getOrCreate(sessionTag)
        } else {
            CastPlayerPresenter.getInstance() as VideoPlayerPresenter
        }
    }

    /**
     * Clearing the listener stops the presenter from calling back into a dismissed fragment whose
     * view is gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mPresenter.trackListener = null
    }

    /**
     * Portrait gives full width and half the screen height; landscape gives half the width and
     * full height.
     */
    override fun getWidth(): Int =
        if (isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else Logger2.screenWidth(context) / 2
    override fun getHeight(): Int =
        if (isPortrait()) Logger2.screenHeight(context) / 2 else ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutId(): Int = R.layout.dialog_subtitle_select

    /**
     * Redraws every row, because each row reads the current selection from the presenter when it
     * binds.
     */
    override fun onTracksChanged() {
        rvSubtitle?.adapter?.notifyDataSetChanged()
    }

    override fun initView(savedInstanceState: Bundle?) {
        mPresenter.trackListener = this
        val videoInfo = mPresenter.videoInfo
        if(videoInfo == null) {
            dismiss()
            return
        }

        val trackList = arrayListOf<TrackEntry>()

        // The name "-1" is the id passed to switchTrack for no subtitle, and url holds the label
        // shown in the row.
        val noneTrackEntry = TrackEntry()
         /* none */
        noneTrackEntry.name = "-1"
        noneTrackEntry.url = requireContext().getString(com.player.ui.R.string.palyer_ui_none_subtitle)
        trackList.add(noneTrackEntry)

        val subtitleGroup = mPresenter.mediaInfo

        val tracks = subtitleGroup?.tracks
        if (tracks != null) {
            trackList.addAll(tracks)
        }

        // The full path becomes the track id and the file name without its extension becomes the
        // label, so "/movies/a.srt" shows as "a". With no separator, or no dot after the last
        // separator, the label stays null and the row shows mimeType instead.
        val localSubtitle = videoInfo.subtitlePath
        if (!localSubtitle.isNullOrBlank()) {
            val localTrackEntry = TrackEntry()
            localTrackEntry.name = localSubtitle
            var nameWithoutSuffix: String? = null
            val start = localSubtitle.lastIndexOf(File.separator)
            val end = localSubtitle.lastIndexOf(".")
            if (start != -1 && end > start) {
                nameWithoutSuffix = localSubtitle.substring(start + 1, end)
            }
            localTrackEntry.url = nameWithoutSuffix
            trackList.add(localTrackEntry) /* local file */
        }

        // Only the "none" entry exists, so the presenter is switched to no subtitle.
        if (trackList.size == 1) {
            mPresenter.switchTrack("-1")
        }

        rvSubtitle.layoutManager = LinearLayoutManager(context)
        val selectAdapter = SubtitleSelectAdapter(trackList)
        rvSubtitle.adapter = selectAdapter

        // A tap on the group that mediaInfo already reports does nothing. Otherwise the track is
        // switched, the rows are redrawn and the subtitle event is logged with the row label, or
        // "None" for the empty choice.
        selectAdapter.setOnItemClickListener { adapter, view, position ->
            val selectId = trackList[position].name
            val isCurrentSelect = mPresenter.mediaInfo?.groupId == selectId
            if (isCurrentSelect) {
                return@setOnItemClickListener
            }

            val itemName = if (selectId == "-1") { /* none */
                mPresenter.switchTrack("-1")
                "None"
            } else {
                val trackEntry = trackList[position]
                val name = if (TextUtils.isEmpty(trackEntry.url)) trackEntry.mimeType else trackEntry.url
                mPresenter.switchTrack(selectId)
                name
            }
            selectAdapter.notifyDataSetChanged()
            //字幕切换日志
            Logger2.event("subtitle_action")
                .put("type", "video")
                .put("from", "video_play")
                .put("act", "select")
                .put("item_name", itemName)
                .send()
        }

        view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            dismissAllowingStateLoss()
        }


    }

    /**
     * Looked up on each access, and throws if the fragment has no view yet.
     */
    private val rvSubtitle get() = view!!.findViewById<RecyclerView>(R.id.rvSubtitle)

    inner class SubtitleSelectAdapter(trackList: List<TrackEntry>) :
        BaseQuickAdapter<TrackEntry, BaseViewHolder>(R.layout.adapter_audio_track, trackList) {
        // Each row gets 6dp of vertical padding and a filled or empty circle, depending on whether
        // its id matches extraInfo.
        override fun convert(holder: BaseViewHolder?, item: TrackEntry) {
            holder ?: return
            holder.itemView.run {
                setPadding(0, DimenUtils.dp(6), 0, DimenUtils.dp(6))
            }
            holder.getView<SkinColorPrimaryImageView>(R.id.ivSelect).apply {
                setAutoFilterLightColor(false);
                val itemName = if (TextUtils.isEmpty(item.url)) item.mimeType else item.url
                val subtitleId = item.name
                val extraInfo = mPresenter.videoInfo?.extraInfo
                if(subtitleId == extraInfo){
                    setImageResource(R.drawable.ic_circle_selected_track)
                    isSelected = true
                }else{
                    setImageResource(R.drawable.ic_circle_unselected_track)
                    isSelected = false
                }
                holder.setText(R.id.tvTrackName, itemName)
            }
        }
    }

}
