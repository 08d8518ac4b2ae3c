package app.config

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
class RemoteConfigManagerTest {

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
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun fetchedConfigIsAppliedAndCachedOnDisk() {
        server.publishConfig("""{"update":{"switch":{"enable":true,"version":"7","utime":5}}}""")
        RemoteConfigManager.fetchRemoteConfig()
        waitFor { RemoteConfigManager.cacheFile!!.exists() && RemoteConfigManager.cacheFile!!.readText().contains("switch") }
        val function = RemoteConfigManager.getFunction("update", "switch")
        assertTrue(function.getBoolean("enable", false))
        assertEquals(7, function.getInt("version", 0))
        assertEquals("fallback", function.getString("missing", "fallback"))
        assertTrue(server.requests.any { it["path"] == "/api/appconfig/config/get" })
    }
}
