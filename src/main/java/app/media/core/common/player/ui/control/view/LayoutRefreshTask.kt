package app.media.core.common.player.ui.control.view

import com.elvino.transfer.feature.player.ui.controller.views.VideoRepeatView

/** Posted after a rotation while the repeat panel shows: lays the panel out again for its current type. */
class LayoutRefreshTask(private val view: VideoRepeatView) : Runnable {
    override fun run() {
        view.type = view.type
    }
}
