package app.stats

import app.activation.state.Logger2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.appserver.AppServerRule
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class StatsClientTest {

    companion object {
        @JvmField
        @ClassRule
        val appServer = AppServerRule()
    }

    private val server get() = appServer.server

    private fun sent(action: String) = server.events.filter { it.get("action").asString == action }

    @Test
    fun eventsArePostedToTheStatsServer() {
        for (i in 0 until 10) {
            Logger2.event("stats_test").put("n", i).send()
        }
        appServer.waitFor { sent("stats_test").size == 10 }
        val events = sent("stats_test")
        assertEquals((0 until 10).map { it.toString() }.toSet(), events.map { it.get("n").asString }.toSet())
        assertTrue(server.requests.any { it["path"] == "/api/log/addlogs" })
    }

    @Test
    fun eventsOfAFailedBatchAreKeptAndSentLater() {
        // A port that takes the batch's connection and drops it: the send fails, and the hosts change only after it
        val dropping = ServerSocket(0).apply { soTimeout = 30_000 }
        System.setProperty("elvino.hosts", "https://l.appserver.example=http://127.0.0.1:${dropping.localPort}")
        for (i in 0 until 10) {
            Logger2.event("stats_retry").put("n", i).send()
        }
        dropping.use { it.accept().close() }
        System.setProperty("elvino.hosts", server.hostsSetting())
        appServer.waitFor { sent("stats_retry").size == 10 }
        assertEquals((0 until 10).map { it.toString() }.toSet(), sent("stats_retry").map { it.get("n").asString }.toSet())
    }
}
