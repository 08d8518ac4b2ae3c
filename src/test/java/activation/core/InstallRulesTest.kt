package activation.core

import app.activation.ActivationData
import app.activation.ActivationPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstallRulesTest {

    @Test
    fun installIsReportedForANewOrChangedChannelOnly() {
        val manager = ActivationManager.getInstance()
        ActivationData.getInstance().firstOpenAfterUpdate = false
        ActivationPrefs.saveString("install_channel", "")
        assertTrue(manager.needInstall("google-play"))
        ActivationPrefs.saveString("install_channel", "google-play")
        assertFalse(manager.needInstall("google-play"))
        assertFalse(manager.needInstall("UNKNOWN"))
        assertTrue(manager.needInstall("friend"))
        ActivationData.getInstance().firstOpenAfterUpdate = true
        assertTrue(manager.needInstall("google-play"))
    }

    @Test
    fun aStartWithNoInstallDueLeavesTheServersReinstallRequestFree() {
        val manager = ActivationManager.getInstance()
        manager.waitingForDelay = true
        manager.isInstalling = false
        ActivationData.getInstance().firstOpenAfterUpdate = false
        ActivationPrefs.saveString("install_channel", "google-play")
        ActivationPrefs.saveString("did", "d1")
        manager.waitInvokeInstall()
        assertTrue(manager.canInvokeInstall())
    }

    @Test
    fun installWaitsForADeviceId() {
        val manager = ActivationManager.getInstance()
        manager.waitingForDelay = false
        manager.isInstalling = false
        ActivationPrefs.saveString("did", "")
        assertTrue(manager.needGetDid())
        assertFalse(manager.canInvokeInstall())
        ActivationPrefs.saveString("did", "d1")
        assertTrue(manager.canInvokeInstall())
    }
}
