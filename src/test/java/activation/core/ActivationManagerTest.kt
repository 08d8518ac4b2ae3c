package activation.core

import app.activation.ActivationData
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ActivationManagerTest {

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
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(20)
        }
    }

    private fun asked(path: String) = server.requests.any { it["path"] == path }

    @Test
    fun startGetsDeviceIdSignsInAndReportsInstall() {
        ActivationManager.getInstance().onStart()
        waitFor { asked("/api/dev/device/get_did2") && ActivationData.getInstance().did.isNotEmpty() }
        val did = ActivationData.getInstance().did
        assertTrue(did.isNotEmpty())
        waitFor { asked("/api/dev/device/signin2") && asked("/api/dev/device/install2") }
        assertTrue(asked("/api/dev/device/signin2"))
        assertTrue(asked("/api/dev/device/install2"))
        assertEquals(did, server.devices.values.single())
    }
}
