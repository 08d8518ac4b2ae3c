package app.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.appserver.AppServerRule

@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerTest {

    companion object {
        @JvmField
        @ClassRule
        val appServer = AppServerRule()
    }

    @Test
    fun fetchedConfigIsAppliedAndCachedOnDisk() {
        val server = appServer.server
        server.publishConfig("""{"update":{"switch":{"enable":true,"version":"7","utime":5}}}""")
        // The manager is one per process: a request or cache file that an earlier test's app left would stand in for this fetch.
        RemoteConfigManager.currentRequest = null
        RemoteConfigManager.cacheFile?.delete()
        RemoteConfigManager.fetchRemoteConfig()
        appServer.waitFor { RemoteConfigManager.cacheFile!!.exists() && RemoteConfigManager.cacheFile!!.readText().contains("switch") }
        val function = RemoteConfigManager.getFunction("update", "switch")
        assertTrue(function.getBoolean("enable", false))
        assertEquals(7, function.getInt("version", 0))
        assertEquals("fallback", function.getString("missing", "fallback"))
        assertTrue(server.requests.any { it["path"] == "/api/appconfig/config/get" })
    }
}
