package com.elvino.transfer.feature.player.ui.ui.dialog

import android.view.View

/**
 * Click handling of the video list: type 0 closes the list, type 1 switches the play mode.
 */
class VideoListDialogFragmentClickListener(
    private val type: Int,
    private val owner: Any?
) : View.OnClickListener {

  /**
   * owner must be a VideoListDialogFragment; any other type fails the cast.
   */
  override fun onClick(v: View?) {
    when (type) {
      0x00 ->
        (owner as VideoListDialogFragment).dismiss()
      // The label is not touched here; it changes only through setLoopMode.
      0x01 ->
        (owner as VideoListDialogFragment).mPresenter.switchLoopMode("playlist_mode")
      else -> throw NullPointerException()
    }
  }

}
