/*
 * Shows a player presenter's playlist in a dialog: folder title, video rows with the playing one
 * highlighted, and a button that cycles the loop mode. On setup the fragment registers itself as
 * the presenter's settings and playback listener and feeds its own onInit from the presenter's
 * playlist state. Later the presenter pushes loop mode and playing position changes through the
 * same callbacks. Tapping another row seeks the presenter and logs the action, and dismissing
 * unregisters both listeners.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.graphics.drawable.Drawable
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.player.config.PlayerVideoInfo
import app.player.controller.CastPlayerPresenter
import app.player.controller.PlayerSettingsListener
import app.player.controller.PlaylistCallback
import app.player.controller.VideoPlayerPresenter
import app.activation.state.Logger2
import app.common.util.dpToPx
import app.common.util.getScreenHeight
import app.common.util.getScreenWidth
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseMenuDialogFragment
import com.elvino.transfer.feature.player.ui.ui.adapter.VideoListAdapter
import kotlinx.android.synthetic.main.dialog_video_list.*

class VideoListDialogFragment : BaseMenuDialogFragment(), PlayerSettingsListener,
        PlaylistCallback {

  // Lazy so arguments and fullScreen are read only on first use; full screen uses the presenter
  // keyed by the session tag from newInstance, otherwise the CastPlayerPresenter singleton.
  val mPresenter: VideoPlayerPresenter by lazy {
    if (fullScreen) {
      VideoPlayerPresenter.getOrCreate(requireArguments().getString("session_tag"))
    } else {
      CastPlayerPresenter.getInstance()
    }
  }
  private var mAdapter: VideoListAdapter? = null

  override fun getLayoutId(): Int = R.layout.dialog_video_list

  override fun getWidth(): Int {
    return if (isPortrait()) {
      ViewGroup.LayoutParams.MATCH_PARENT
    } else {
      val scale = requireContext().resources.displayMetrics.density
      // Landscape takes half the screen width, plus 20dp on densities up to 1.5; e.g. a 1280px
      // wide screen gives 640px plus 20dp.
      if (scale <= 1.5) {
        getScreenWidth(requireContext()) / 2 + dpToPx(requireContext(), 20f)
      } else {
        getScreenWidth(requireContext()) / 2
      }
    }
  }

  override fun getHeight(): Int {
    return if (isPortrait()) {
      // Portrait uses half the screen height at full width, landscape full height at the width
      // above.
      getScreenHeight(requireContext()) / 2
    } else {
      ViewGroup.LayoutParams.MATCH_PARENT
    }
  }

  override fun initView(savedInstanceState: Bundle?) {
    setLoopMode(mPresenter.playMode)
    mPresenter.settingsListener = this
    mPresenter.playbackListener = this
    var folderName = ""
    var currentPos = 0
    var videoList: List<PlayerVideoInfo> = ArrayList()
    val playlistState = mPresenter.playlistState
    playlistState.let {
      if (it != null) {
        folderName = it.folderName
        currentPos = it.currentPos
        videoList = it.videoInfos
      }
    }
    // playbackListener was just set to this, so this calls this fragment's own onInit; with no
    // playlist state it shows an empty title, no rows and position 0.
    mPresenter.playbackListener.onInit(folderName, mPresenter.playMode, videoList, currentPos)
  }

  override fun initEvent() {
    ivBack.setOnClickListener(VideoListDialogFragmentClickListener(
          0x00,
          this
      ))
    tvLoop.setOnClickListener(VideoListDialogFragmentClickListener(
          0x01,
          this
      ))
    // mAdapter is created in onInit, so the listener attaches only to an adapter existing at this
    // point; ?. skips it when there is none.
    mAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, v: View?, position: Int) {
        // Tapping the row already playing does nothing; any other row seeks the presenter to that
        // index and logs the switch.
        if (mAdapter!!.currentPlayingPosition != position) {
          mPresenter.seekToPosition(position)

          Logger2.createEvent("play_action")
              .put("act", "playlist_next")
              .put("type", "video")
              .put("from", mPresenter.fromTag)
              .send()
        }
      }
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Clears the presenter's references so it stops calling back into a dismissed fragment.
    mPresenter.settingsListener = null
    mPresenter.playbackListener = null
  }

  private var loopMode: Int = 0

  private fun setLoopMode(loopMode: Int) {
    this.loopMode = loopMode
    refreshLoopModeState()
  }

  private fun refreshLoopModeState() {
    val loopText: String
    val loopTextDrawable: Drawable
    when {
      // Mode 0 repeats the current video, 1 plays without loop, 2 plays in order, and every other
      // value shows shuffle.
      loopMode == 0 -> {
        loopText = requireContext().getString(R.string.video_repeat_current)
        loopTextDrawable = requireContext().resources.getDrawable(R.drawable.video_ic_loop_single)
      }
      loopMode == 1 -> {
        loopText = requireContext().getString(R.string.video_no_loop)
        loopTextDrawable = requireContext().resources.getDrawable(R.drawable.video_ic_loop_none)
      }
      loopMode == 2 -> {
        loopText = requireContext().getString(R.string.video_order)
        loopTextDrawable = requireContext().resources.getDrawable(R.drawable.video_ic_loop_order_list)
      }
      else -> {
        loopText = requireContext().getString(R.string.video_shuffle)
        loopTextDrawable = requireContext().resources.getDrawable(R.drawable.video_ic_loop_shuffle)
      }
    }
    // setCompoundDrawables uses the drawable's own bounds, so they are set to 24dp square here.
    loopTextDrawable.setBounds(
        0,
        0,
        dpToPx(
            requireContext(),
            24f
        ),
        dpToPx(
            requireContext(),
            24f
        )
    )
    tvLoop.text = loopText

    tvLoop.let {
      val context = requireContext()
      val isLandscape = !isPortrait()
      // The icon sits left of the text in landscape and right of it in portrait.
      if (isLandscape) {
        it.setCompoundDrawables(loopTextDrawable, null, null, null)
      } else {
        it.setCompoundDrawables(null, null, loopTextDrawable, null)
      }
    }
  }

  override fun onInit(title: String?, loopMode: Int, videoList: List<PlayerVideoInfo>, currentPosition: Int) {
    tvTitle.text = title
    setLoopMode(loopMode)
    recyclerView.layoutManager = LinearLayoutManager(context)
    mAdapter = VideoListAdapter()
    mAdapter!!.setNewData(videoList)
    mAdapter!!.currentPlayingPosition = currentPosition
    recyclerView.adapter = mAdapter
    recyclerView.scrollToPosition(currentPosition)
    // No item animator, so notifyItemChanged rebinds rows without the default change animation.
    recyclerView.itemAnimator = null
  }

  override fun onLoopModeChange(mode: Int) {
    setLoopMode(mode)
  }

  override fun onUpdatePlayingPosition(position: Int) {
    // Only the old and new rows are rebound; e.g. moving from 2 to 5 refreshes rows 2 and 5.
    val lastPosition = mAdapter!!.currentPlayingPosition
    mAdapter!!.currentPlayingPosition = position
    mAdapter!!.notifyItemChanged(lastPosition)
    mAdapter!!.notifyItemChanged(position)
  }

  // The remaining callbacks are ignored; the list only reacts to loop mode and playing position.
  override fun onCurrentCore(core: Int) {}

  override fun onUpdateSettingInfo(
      autoPlay: Boolean,
      mode: Int,
      subtitle: Boolean,
      danmaku: Boolean
  ) {
  }

  override fun onFavoriteStateChange(favorite: Boolean) {}

  companion object {

    @JvmStatic
    fun newInstance(sessionTag: String): VideoListDialogFragment {
      return VideoListDialogFragment().apply {
        arguments = Bundle().apply {
          putString("session_tag", sessionTag)
        }
      }
    }

  }

}
