package app.player.db

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.toLogInfo
import app.media.video.VideoRepository
import app.player.wav
import app.player.controller.RepeatOnePlayerRule
import com.elvino.share.transfer.R
import com.elvino.transfer.feature.player.ui.ui.dialog.VideoSettingDialogFragment
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.media.openPlayer
import java.util.concurrent.Executors
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The favourite item of the player's "more" menu stores the video in the media library's favourites, and takes it out again. */
@RunWith(RobolectricTestRunner::class)
class FavoriteVideoUpdaterTest {

    /** Room refuses queries on the main thread; waits for the player's database thread first. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().let { e ->
        try {
            VideoDataUpdater.dispatcher.executor.let { (it as java.util.concurrent.ExecutorService).submit {}.get() }
            e.submit(block).get()
        } finally { e.shutdown() }
    }

    @get:Rule
    val player = RepeatOnePlayerRule()

    @Test
    fun theMoreMenusFavouriteItemAddsAndRemovesTheVideoFromTheFavourites() {
        val (activity, presenter) = openPlayer(wav(40.0))
        val id = presenter.videoInfo!!.videoId!!
        val favourite = activity.getString(R.string.video_setting_favorite)
        fun clickFavourite() {
            val more = { activity.supportFragmentManager.findFragmentByTag("VideoSettingDialogFragment") as VideoSettingDialogFragment? }
            if (more() == null) {
                activity.findViewById<View>(R.id.video_More).performClick()
                ShadowLooper.idleMainLooper()
            }
            val dialog = more()!!
            val items = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            awaitInList(items, "no favourite row") {
                (0 until items.childCount).map { items.getChildAt(it) }
                    .firstOrNull { it.findViewById<TextView>(R.id.tv).text.toString() == favourite }
            }.performClick()
            ShadowLooper.idleMainLooper()
        }

        clickFavourite()
        assertNotNull(io { VideoRepository.playlistDelegate.getPlaylistRef("collection_palylist_id", id) })
        // The player reads the mark back when it opens the video again (loadVideoInfo)
        assertTrue(io { VideoRepository.videoRepo.getVideoById(id) }!!.toLogInfo().isCollection)

        clickFavourite()
        assertNull(io { VideoRepository.playlistDelegate.getPlaylistRef("collection_palylist_id", id) })
        assertFalse(io { VideoRepository.videoRepo.getVideoById(id) }!!.toLogInfo().isCollection)
    }
}
