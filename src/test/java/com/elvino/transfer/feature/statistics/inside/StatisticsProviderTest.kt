package com.elvino.transfer.feature.statistics.inside

import android.content.ContentValues
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StatisticsProviderTest {
    private lateinit var server: AppServer
    private val authority = "com.elvino.share.transfer.StatisticsProvider"

    @Before
    fun start() {
        server = AppServer()
        System.setProperty("elvino.hosts", server.hostsSetting())
        Robolectric.setupContentProvider(StatisticsProvider::class.java, authority)
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("elvino.hosts")
    }

    @Test
    fun anEventInsertedByAnotherProcessIsSentToTheStatsServer() {
        val values = ContentValues().apply {
            put("action", "ipc_event")
            put("from", "player")
            put("KEY_LOG_PRIORITY", "1")
        }
        RuntimeEnvironment.getApplication().contentResolver
            .insert(Uri.parse("content://$authority/addlog"), values)
        val end = System.currentTimeMillis() + 10_000
        while (server.events.none { it.get("action").asString == "ipc_event" } && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(20)
        }
        val event = server.events.single { it.get("action").asString == "ipc_event" }
        assertEquals("player", event.get("from").asString)
        assertFalse(event.has("KEY_LOG_PRIORITY"))
    }
}
