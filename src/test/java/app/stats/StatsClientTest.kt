package app.stats

import app.activation.state.Logger2
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServer

@RunWith(RobolectricTestRunner::class)
class StatsClientTest {

    companion object {
        lateinit var server: AppServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = AppServer()
            System.setProperty("elvino.hosts", server.hostsSetting())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.clearProperty("elvino.hosts")
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
            Thread.sleep(20)
        }
    }

    private fun sent(action: String) = server.events.filter { it.get("action").asString == action }

    @Test
    fun eventsArePostedToTheStatsServer() {
        for (i in 0 until 10) {
            Logger2.event("stats_test").put("n", i).send()
        }
        waitFor { sent("stats_test").size == 10 }
        val events = sent("stats_test")
        assertEquals((0 until 10).map { it.toString() }.toSet(), events.map { it.get("n").asString }.toSet())
        assertTrue(server.requests.any { it["path"] == "/api/log/addlogs" })
    }

    @Test
    fun eventsOfAFailedBatchAreKeptAndSentLater() {
        System.setProperty("elvino.hosts", "https://l.appserver.example=http://127.0.0.1:1")
        for (i in 0 until 10) {
            Logger2.event("stats_retry").put("n", i).send()
        }
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        System.setProperty("elvino.hosts", server.hostsSetting())
        waitFor { sent("stats_retry").size == 10 }
        assertEquals((0 until 10).map { it.toString() }.toSet(), sent("stats_retry").map { it.get("n").asString }.toSet())
    }
}
