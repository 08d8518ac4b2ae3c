package app.player.control.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.player.control.model.MediaInfo2
import com.elvino.transfer.feature.player.ui.controller.views.VideoRateAdapter

/**
 * Drives the speed list of VideoRateDialogFragment: a chosen speed goes to the player's
 * [moreController] as a view with id 503 carrying the rate as a Float tag, then [clickListener]
 * closes the dialog.
 */
class VideoController(@JvmField var recyclerView: RecyclerView?, @JvmField var list: List<MediaInfo2>?) {

    companion object {
        /** The speeds offered, fastest first; the entries' isSelected marks the current one. */
        @JvmField
        val RATES: List<MediaInfo2> = listOf("2.0", "1.75", "1.5", "1.25", "1.0", "0.75", "0.5", "0.25")
            .map { MediaInfo2().apply { rate = it } }

        const val RATE_CLICK_ID = 503
    }

    var rateAdapter: VideoRateAdapter? = null
    var moreController: MoreController? = null
    var clickListener: View.OnClickListener? = null

    /** False when the engine cannot change speed: the choice is then not passed on. */
    var canSpeed = true

    fun onRateSelected(item: MediaInfo2) {
        val view = View(recyclerView?.context ?: return)
        view.id = RATE_CLICK_ID
        view.tag = item.rate.toFloat()
        if (canSpeed) moreController?.onChildClick(view)
        clickListener?.onClick(view)
    }
}
