package com.elvino.transfer.feature.feedback.network

import app.activation.state.Logger2
import app.feedback.FeedbackNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.appserver.AppServerRule
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class FeedbackUploadTest {
    @get:Rule
    val appServer = AppServerRule()
    private val server get() = appServer.server

    @Before
    fun start() {
        FeedbackNetworkManager.init(Logger2.getService(FeedbackNavigator::class.java).createUploadParams())
    }

    @Test
    fun feedbackIsPostedAndTheLogFolderUploadedAsZip() {
        File(FeedbackNetworkManager.path!!, "plog.txt").writeText("app log line")

        FeedbackNetworkManager.commitFeedback("the app stops", "+100", mutableListOf("img/1.png"), source = "menu")

        appServer.waitFor { server.uploads.isNotEmpty() }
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
