package com.elvino.transfer.feature.feedback.network

import app.activation.state.Logger2
import app.feedback.FeedbackNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServer
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class FeedbackUploadTest {
    private lateinit var server: AppServer

    @Before
    fun start() {
        server = AppServer()
        System.setProperty("elvino.hosts", server.hostsSetting())
        FeedbackNetworkManager.init(Logger2.getService(FeedbackNavigator::class.java).createUploadParams())
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("elvino.hosts")
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(20)
        }
    }

    @Test
    fun feedbackIsPostedAndTheLogFolderUploadedAsZip() {
        File(FeedbackNetworkManager.path!!, "plog.txt").writeText("app log line")

        FeedbackNetworkManager.commitFeedback("the app stops", "+100", mutableListOf("img/1.png"), source = "menu")

        waitFor { server.uploads.isNotEmpty() }
        val feedback = server.feedbacks.single()
        assertEquals("the app stops", feedback["msg"])
        assertEquals("+100", feedback["whatsappid"])
        assertTrue(feedback["ext_content"]!!.contains("img/1.png"))
        val (name, zip) = server.uploads.entries.single().toPair()
        assertTrue(name, name.endsWith("/feedback/${feedback["feedback_id"]}.zip"))
        val entries = mutableMapOf<String, String>()
        ZipInputStream(ByteArrayInputStream(zip)).use { z ->
            while (true) {
                val e = z.nextEntry ?: break
                entries[e.name.substringAfterLast('/')] = z.readBytes().decodeToString()
            }
        }
        assertTrue(entries["plog.txt"]!!.contains("app log line"))
    }

    @Test
    fun withoutHostNoTaskStartsAndTheListenerFailsAtOnce() {
        FeedbackNetworkManager.init("", "", "", null)
        var result: Boolean? = null
        FeedbackNetworkManager.uploadFile(true, "1", "/none.png", object : IFeedbackUploadImg {
            override fun onUpload(success: Boolean, path: String) {
                result = success
            }
        })
        assertEquals(false, result)
        assertTrue(server.requests.isEmpty())
    }
}
