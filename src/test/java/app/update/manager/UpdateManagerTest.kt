package app.update.manager

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.config.RemoteConfigManager
import com.elvino.share.transfer.R
import com.elvino.transfer.feature.update.ui.UpdateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServer

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    private lateinit var server: AppServer
    private lateinit var fragment: Fragment

    @Before
    fun start() {
        server = AppServer()
        System.setProperty("elvino.hosts", server.hostsSetting())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("elvino.hosts")
    }

    private fun publish(enable: Int, targets: String, latest: Int) {
        server.publishConfig("""{"update":{"switch":{"enable":$enable,"target_version":{"vercs":[$targets]},"utime":${System.nanoTime()}},
            "config":{"version_code":$latest,"version_name":"1.1","title":"New version","description":"Faster sending",
            "gp_link":"market://details?id=com.elvino.share.transfer","utime":${System.nanoTime()}}}}""")
        RemoteConfigManager.fetchRemoteConfig()
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end &&
            RemoteConfigManager.getFunction("update", "config").getInt("version_code", 0) != latest) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun newerVersionShowsTheDialogAndUpgradeOpensThePlayStore() {
        publish(1, "1", 2)
        assertTrue(UpdateManager.checkAndShow(fragment))
        fragment.childFragmentManager.executePendingTransactions()
        val dialog = fragment.childFragmentManager.findFragmentByTag("update_dialog") as UpdateDialog
        ShadowLooper.idleMainLooper()
        dialog.requireView().findViewById<android.view.View>(R.id.updateUpgradeTv).performClick()
        val opened: Intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=com.elvino.share.transfer"), opened.data)
        assertEquals("com.android.vending", opened.`package`)
    }

    @Test
    fun noPromptWhenSwitchedOffOrNotTargetedOrAlreadyLatest() {
        publish(0, "1", 2)
        assertFalse(UpdateManager.checkAndShow(fragment))
        publish(1, "5", 3)
        assertFalse(UpdateManager.checkAndShow(fragment))
        publish(1, "1", 1)
        assertFalse(UpdateManager.checkAndShow(fragment))
        assertEquals(null, fragment.childFragmentManager.findFragmentByTag("update_dialog"))
    }
}
