package com.elvino.transfer.feature.player.ui.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.player.controller.RepeatOnePlayerRule
import app.player.controller.VideoPlayerPresenter
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.feature.player.ui.publish.PlayerView
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.nav
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/**
 * In audio mode, leaving the player keeps the session in a foreground service whose
 * notification shows the video, moves on to the next one, brings the app back on its player page
 * and closes it.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerServiceTest {

    @get:Rule
    val player = RepeatOnePlayerRule()

    private val app = RuntimeEnvironment.getApplication()

    private fun startService(intent: Intent): VideoPlayerService =
        Robolectric.buildService(VideoPlayerService::class.java, intent).create().startCommand(0, 1).get()

    /** What a notification button sends, as its PendingIntent does. */
    private fun press(action: String, tag: String) {
        app.sendBroadcast(Intent(action).setClassName(app, VideoNotificationReceiver::class.java.name).putExtra("tag", tag))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun audioModeGoesOnInTheNotificationWhenThePlayerIsLeft() {
        // The rule's "repeat one" keeps the first clip on until "next"
        val (activity, presenter) = openPlayer(wav(40.0), wav(40.0))
        activity.findViewById<View>(R.id.music).performClick()
        stepUntil { presenter.isAudioMode && presenter.isPlaying }

        // Home: the app's activity stops, as its controller (kept by the activity's shadow) leaves it
        val controller = ReflectionHelpers.getField<ActivityController<MainActivity>>(shadowOf(activity), "controller").pause().stop()
        ShadowLooper.idleMainLooper()

        val start = generateSequence { shadowOf(app).nextStartedService }
            .last { it.component?.className == VideoPlayerService::class.java.name }
        assertTrue(start.getBooleanExtra("is_foreground", false))
        val service = startService(start)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(101, shadowOf(service).lastForegroundNotificationId)
        val shown = notification.contentView.apply(app, null)
        assertEquals(presenter.videoInfo.title, shown.findViewById<TextView>(R.id.audio_notify_audio_name).text.toString())

        val first = presenter.videoInfo.path
        press("notify_next", presenter.sessionTag)
        stepUntil { presenter.videoInfo.path != first && presenter.isPlaying }
        assertNotEquals(first, presenter.videoInfo.path)
        assertTrue(presenter.isPlaying)

        // The notification's body brings the app to the front, on the session's player page, where it plays on
        val video = presenter.videoInfo.path
        val player = presenter.playerWrapper
        press("notify_click", presenter.sessionTag)
        val front = generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull()
        assertEquals(MainActivity::class.java.name, front?.component?.className)
        assertTrue(front!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        controller.restart().newIntent(front).resume()
        ShadowLooper.idleMainLooper()
        assertEquals(com.elvino.share.transfer.R.id.playerFragment, nav(activity).currentDestination?.id)
        assertSame(presenter, activity.findViewById<PlayerView>(com.elvino.share.transfer.R.id.playerView).presenter)
        assertSame(player, presenter.playerWrapper)
        assertEquals(video, presenter.videoInfo.path)
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.isPlaying)

        press("notify_close", presenter.sessionTag)
        assertNull(presenter.playerCallback)
        assertEquals(VideoPlayerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aStartWithoutSessionOrForegroundStopsAtOnce() {
        fun start(tag: String, foreground: Boolean) = startService(Intent(app, VideoPlayerService::class.java)
            .putExtra("tag", tag).putExtra("is_foreground", foreground))
        assertEquals(true, shadowOf(start("", true)).isStoppedBySelf)
        VideoPlayerPresenter.getOrCreate("no-video").videoInfo = null
        assertEquals(true, shadowOf(start("no-video", true)).isStoppedBySelf)
        assertEquals(true, shadowOf(start("bg-session", false)).isStoppedBySelf)
    }
}
