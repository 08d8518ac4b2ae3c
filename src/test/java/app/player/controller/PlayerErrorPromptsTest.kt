package app.player.controller

import android.view.View
import android.widget.TextView
import app.player.stepUntil
import app.player.wav
import com.elvino.share.transfer.R
import com.elvino.transfer.feature.feedback.activity.FeedbackActivity
import com.elvino.transfer.feature.player.ui.ui.dialog.PlayErrorDialog
import com.elvino.transfer.feature.player.ui.utils.PlayerUICommonDialog
import com.elvino.transfer.main.nav
import com.elvino.transfer.media.openInPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServerRule
import java.io.File
import kotlin.random.Random

/** What the player shows when a file can't be played, and where its buttons lead. */
@RunWith(RobolectricTestRunner::class)
class PlayerErrorPromptsTest {
    @get:Rule
    val appServer = AppServerRule()

    @Test
    fun aFileTooSmallToBeAVideoIsRefusedAndOkLeavesThePlayer() {
        val activity = openInPlayer(wav(0.25))
        stepUntil { ShadowDialog.getLatestDialog() is PlayerUICommonDialog }
        val dialog = ShadowDialog.getLatestDialog()

        assertEquals(activity.getString(R.string.player_fail), dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        dialog.findViewById<View>(R.id.tvOK).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.mediaDetailFragment, nav(activity).currentDestination?.id)
    }

    @Test
    fun aFileNoPlayerCanDecodeOffersFeedbackThatSendsTheFile() {
        val broken = File.createTempFile("broken", ".mkv").apply { writeBytes(Random(7).nextBytes(20000)) }
        val activity = openInPlayer(broken)
        stepUntil { ShadowDialog.getLatestDialog() is PlayErrorDialog }

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvFeedback).performClick()
        val started = shadowOf(activity.application)
        stepUntil { started.peekNextStartedActivity()?.component?.className == FeedbackActivity::class.java.name }
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, started.nextStartedActivity).setup().get()
        feedback.findViewById<View>(R.id.btnSubmit).performClick()

        val server = appServer.server
        appServer.waitFor { server.uploads.keys.any { it.endsWith(".mkv") } }
        assertTrue(server.feedbacks.single()["msg"]!!.startsWith("commit for playback video from playback_error "))
        assertArrayEquals(broken.readBytes(), server.uploads.entries.single { it.key.endsWith(".mkv") }.value)
    }
}
