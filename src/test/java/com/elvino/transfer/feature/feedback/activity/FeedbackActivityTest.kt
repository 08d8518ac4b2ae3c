package com.elvino.transfer.feature.feedback.activity

import android.content.Intent
import android.widget.EditText
import com.elvino.transfer.feature.feedback.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private lateinit var server: AppServer

    @Before
    fun start() {
        server = AppServer()
        System.setProperty("elvino.hosts", server.hostsSetting())
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("elvino.hosts")
    }

    @Test
    fun writtenFeedbackIsSentWithItsSourceAndThePageCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java)
            .putExtra("from", "menu").putExtra("source", "me_tab")
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val submit = activity.findViewById<android.view.View>(R.id.btnSubmit)
        assertFalse(submit.isEnabled)

        activity.findViewById<EditText>(R.id.etDes).setText("  ")
        assertFalse(submit.isEnabled)
        activity.findViewById<EditText>(R.id.etDes).setText("Sending stops at 50%")
        activity.findViewById<EditText>(R.id.etContactInfo).setText("+100")
        assertTrue(submit.isEnabled)
        submit.performClick()

        val end = System.currentTimeMillis() + 10_000
        while (server.feedbacks.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(20)
        }
        val feedback = server.feedbacks.single()
        assertEquals("Sending stops at 50%", feedback["msg"])
        assertEquals("+100", feedback["whatsappid"])
        assertTrue(feedback["ext_content"]!!.contains("me_tab"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aVideoThatFailedToPlayIsSentWithTheFeedback() {
        val app = RuntimeEnvironment.getApplication()
        val content = ByteArray(2048) { it.toByte() }
        val video = java.io.File(app.filesDir, "clip.mp4").apply { writeBytes(content) }
        val intent = Intent(app, FeedbackActivity::class.java)
            .putExtra("from", "player").putExtra("file_path", video.absolutePath).putExtra("error_code", 3)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val submit = activity.findViewById<android.view.View>(R.id.btnSubmit)
        assertTrue(submit.isEnabled)
        submit.performClick()

        val end = System.currentTimeMillis() + 15_000
        while (server.uploads.keys.none { it.endsWith(".mp4") } && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(20)
        }
        val feedback = server.feedbacks.single()
        assertTrue(feedback["msg"]!!.startsWith("commit for playback video from player  errorCode = 3 "))
        val (name, bytes) = server.uploads.entries.single { it.key.endsWith(".mp4") }.toPair()
        assertTrue(feedback["ext_content"]!!.contains(name))
        assertTrue(content.contentEquals(bytes))
    }
}
