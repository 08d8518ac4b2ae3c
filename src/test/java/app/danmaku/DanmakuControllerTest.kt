package app.danmaku

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import app.common.core.user.account.data.getUsername
import app.play.stats.MediaPlayerManager
import app.play.stats.PlayRequest
import app.player.runUntil
import app.player.wav
import com.elvino.transfer.library.player.danmaku.view.ZGDanmakuView
import com.google.android.exoplayer.ext.feature.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.danmaku.DanmakuServer

/**
 * MediaPlayerManager starts the danmaku of a playing movie; the controller asks the
 * movie server (the stand-in, through the account's movie host) for the comments due from the
 * playback position and hands them to the danmaku engine; a comment typed on the player is sent to it.
 */
@RunWith(RobolectricTestRunner::class)
class DanmakuControllerTest {
    private val server = DanmakuServer()
    private val hostsBefore = System.getProperty("elvino.hosts")

    @After
    fun stop() {
        hostsBefore?.let { System.setProperty("elvino.hosts", it) } ?: System.clearProperty("elvino.hosts")
        server.stop()
    }

    @Test
    fun commentsOfThePlayingMovieReachTheEngine() {
        server.addComment("m1", 1500, "first", 0)
        server.addComment("m1", 2000, "notice", 3)
        server.addComment("m1", 600_000, "much later", 0)
        server.addComment("m2", 1000, "another movie", 0)
        System.setProperty("elvino.hosts", server.hostsSetting())

        // the player screen: the comment input in the activity, the danmaku views on the player
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply {
            addView(EditText(activity).apply { id = R.id.damaku_et })
            addView(FrameLayout(activity).apply { id = R.id.damaku_et_view })
            addView(android.view.View(activity).apply { id = R.id.damaku_send })
        })
        val manager = MediaPlayerManager(activity)
        // the system player core, which the host plays at the pace of its clock: a one-minute video
        val video = wav(1.0)
        for (source in listOf(video.path, android.net.Uri.fromFile(video).toString())) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        manager.makePlayer(PlayRequest.Request(PlayRequest.Builder().apply {
            playerType = 1001
            urls = arrayOf(video.path)
            movieId = "m1"
            isPureAudioMode = true
        }))
        val danmakuView = ZGDanmakuView(activity).apply { id = R.id.danmaku_view }
        manager.playerCore.addView(danmakuView)
        manager.playerCore.addView(ImageView(activity).apply { id = R.id.danmaku_btn })
        manager.playerCore.addView(ImageView(activity).apply { id = R.id.danmaku_input })
        manager.startPlay(null)
        runUntil { manager.isPlaying }
        // the manager's start of the overlay (its hideControllerTask, once the controls hide)
        manager.startDanmaku()

        runUntil { danmakuView.controller.danmakuQueue.isNotEmpty() }
        val shown = danmakuView.controller.danmakuQueue
        assertEquals(listOf("first", "notice"), shown.sortedBy { it.startTime }.map { it.text })
        assertEquals(listOf(1500L, 2000L), shown.map { it.startTime }.sorted())
        // the notice (role 3) is drawn in its own colour
        assertTrue(shown.first { it.text == "notice" }.textPaint.color != shown.first { it.text == "first" }.textPaint.color)
        val asked = server.requests.last { it["path"]!!.endsWith("/danmaku/list") }
        assertEquals("m1", asked["movie_id"])

        // a comment typed on the player goes to the server with the movie and the playback position
        activity.findViewById<EditText>(R.id.damaku_et).setText("  nice tone  ")
        val position = manager.currentPosition
        activity.findViewById<android.view.View>(R.id.damaku_send).performClick()
        runUntil { server.comments.size == 5 }
        val sent = server.comments.last()
        assertEquals("nice tone", sent["msg"])
        assertEquals("m1", sent["movie_id"])
        assertEquals(getUsername(), sent["username"])
        assertTrue(sent["offset_time"]!!.toLong() >= position)
        manager.destroyPlayer()
    }

    @Test
    fun theFirstWindowAfterAResetStartsAtThePlaybackPosition() {
        System.setProperty("elvino.hosts", server.hostsSetting())
        // no player: the playback position is 0
        val model = DanmakuModel(RuntimeEnvironment.getApplication(), "m1", DanmakuController(), "")
        model.reset()
        model.onResume()
        ShadowLooper.idleMainLooper(DanmakuModel.requestInterval, java.util.concurrent.TimeUnit.MILLISECONDS)
        runUntil { server.requests.any { it["path"]!!.endsWith("/danmaku/list") } }
        assertEquals("0", server.requests.last { it["path"]!!.endsWith("/danmaku/list") }["start_time"])
    }
}
