package com.elvino.transfer.feature.statistics.inside

import android.content.ContentValues
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.appserver.AppServerRule

@RunWith(RobolectricTestRunner::class)
class StatisticsProviderTest {
    @get:Rule
    val appServer = AppServerRule()
    private val authority = "com.elvino.share.transfer.StatisticsProvider"

    @Before
    fun start() {
        Robolectric.setupContentProvider(StatisticsProvider::class.java, authority)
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
        val server = appServer.server
        appServer.waitFor { server.events.any { it.get("action").asString == "ipc_event" } }
        val event = server.events.single { it.get("action").asString == "ipc_event" }
        assertEquals("player", event.get("from").asString)
        assertFalse(event.has("KEY_LOG_PRIORITY"))
    }
}
