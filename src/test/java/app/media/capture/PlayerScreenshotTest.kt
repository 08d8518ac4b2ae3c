package app.media.capture

import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.wav
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import app.player.controller.endPlayerSessions
import org.junit.After

/** H9: the screenshot row of the player's "more" menu saves the playing video's frame as a picture. */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenshotTest {

    @After
    fun endSessions() = endPlayerSessions()

    @Test
    fun theMoreMenuSavesAScreenshotOfThePlayer() {
        val (activity, presenter) = openPlayer(wav(40.0), wav(40.0))
        // the video repeats (loop mode "single"), so that the looper's idling, which runs the clock, keeps it on screen
        presenter.playlistState.cycleState = 0
        val pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        pictures.listFiles()?.forEach { it.delete() }
        activity.findViewById<View>(R.id.video_More).performClick()
        ShadowLooper.idleMainLooper()
        val menu = activity.supportFragmentManager.findFragmentByTag("VideoSettingDialogFragment")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        val title = activity.getString(R.string.video_setting_screenshot)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        awaitInList(menu, "the screenshot row") {
            (0 until menu.childCount).map { menu.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv)?.text?.toString() == title }
        }.performClick()
        ShadowLooper.idleMainLooper()

        val shots = pictures.listFiles()!!.filter { it.name.startsWith("Screenshot_") && it.name.endsWith(".png") }
        assertEquals(1, shots.size)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(shots[0].path, options)
        assertTrue(options.outWidth > 0)
    }
}
