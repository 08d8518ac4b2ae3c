package com.elvino.transfer.feature.feedback.activity

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import com.elvino.transfer.feature.feedback.R
import com.elvino.transfer.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServerRule
import com.elvino.share.transfer.R as AppR

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @get:Rule
    val appServer = AppServerRule()

    @Test
    fun feedbackWrittenFromTheMeTabIsPostedAndThePageCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<BottomNavigationView>(AppR.id.bottomTabBv).selectedItemId = AppR.id.mineFragment
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(AppR.id.feedbackRelativeLayout).performClick()
        ShadowLooper.idleMainLooper()
        val nav = (activity.supportFragmentManager.findFragmentById(AppR.id.bottomContainerFcv) as NavHostFragment).navController
        assertEquals(AppR.id.feedbackFragment, nav.currentDestination?.id)

        val submit = activity.findViewById<View>(R.id.btnSubmit)
        assertFalse(submit.isEnabled)
        activity.findViewById<EditText>(R.id.etDes).setText("  ")
        assertFalse(submit.isEnabled)
        activity.findViewById<EditText>(R.id.etDes).setText("Sending stops at 50%")
        activity.findViewById<EditText>(R.id.etContactInfo).setText("+100")
        assertTrue(submit.isEnabled)
        submit.performClick()

        val server = appServer.server
        appServer.waitFor(10_000) { server.feedbacks.isNotEmpty() }
        val feedback = server.feedbacks.single()
        assertEquals("Sending stops at 50%", feedback["msg"])
        assertEquals("+100", feedback["whatsappid"])
        assertEquals(AppR.id.mineFragment, nav.currentDestination?.id)
    }

    @Test
    fun aVideoThatFailedToPlayIsSentWithTheFeedback() {
        val app = RuntimeEnvironment.getApplication()
        val content = ByteArray(2048) { it.toByte() }
        val video = java.io.File(app.filesDir, "clip.mp4").apply { writeBytes(content) }
        val intent = Intent(app, FeedbackActivity::class.java).putExtra("from", "player")
            .putExtra("file_path", video.absolutePath).putExtra("error_code", 3).putExtra("source", "player_error")
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val submit = activity.findViewById<View>(R.id.btnSubmit)
        assertTrue(submit.isEnabled)
        submit.performClick()

        val server = appServer.server
        appServer.waitFor { server.uploads.keys.any { it.endsWith(".mp4") } }
        val feedback = server.feedbacks.single()
        assertTrue(feedback["msg"]!!.startsWith("commit for playback video from player  errorCode = 3 "))
        val (name, bytes) = server.uploads.entries.single { it.key.endsWith(".mp4") }.toPair()
        assertTrue(feedback["ext_content"]!!.contains(name))
        assertTrue(feedback["ext_content"]!!.contains("player_error"))
        assertTrue(content.contentEquals(bytes))
        assertTrue(activity.isFinishing)
    }
}
