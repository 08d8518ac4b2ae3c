package activation.core

import app.activation.ActivationData
import com.elvino.transfer.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.appserver.AppServerRule

@RunWith(RobolectricTestRunner::class)
class ActivationManagerTest {

    companion object {
        @JvmField
        @ClassRule
        val appServer = AppServerRule()
    }

    private fun asked(path: String) = appServer.server.requests.any { it["path"] == path }

    @Test
    fun appStartGetsDeviceIdSignsInAndReportsInstall() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        appServer.waitFor { asked("/api/dev/device/get_did2") && ActivationData.getInstance().did.isNotEmpty() }
        val did = ActivationData.getInstance().did
        assertTrue(did.isNotEmpty())
        appServer.waitFor { asked("/api/dev/device/signin2") && asked("/api/dev/device/install2") }
        assertTrue(asked("/api/dev/device/signin2"))
        assertTrue(asked("/api/dev/device/install2"))
        assertEquals(did, appServer.server.devices.values.single())
    }
}
