package app.update.manager

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.config.RemoteConfigManager
import com.elvino.share.transfer.R
import com.elvino.transfer.feature.update.ui.UpdateDialog
import com.elvino.transfer.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.appserver.AppServerRule

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    @get:Rule
    val appServer = AppServerRule()

    private fun installPlayStore(activity: FragmentActivity) =
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })

    private fun publish(enable: Int, targets: String, latest: Int) {
        appServer.server.publishConfig("""{"update":{"switch":{"enable":$enable,"target_version":{"vercs":[$targets]},"utime":${System.nanoTime()}},
            "config":{"version_code":$latest,"version_name":"1.1","title":"New version","description":"Faster sending",
            "gp_link":"market://details?id=com.elvino.share.transfer","utime":${System.nanoTime()}}}}""")
        // The manager is one per process: a request that an earlier test's app left unanswered would drop this fetch.
        RemoteConfigManager.currentRequest = null
        RemoteConfigManager.fetchRemoteConfig()
        appServer.waitFor {
            RemoteConfigManager.getFunction("update", "config").getInt("version_code", 0) == latest &&
                RemoteConfigManager.getFunction("update", "switch").getInt("enable", -1) == enable
        }
    }

    @Test
    fun newerVersionShowsTheDialogFromTheMeTabAndUpgradeOpensThePlayStore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        installPlayStore(activity)
        publish(1, "1", 2)
        activity.findViewById<BottomNavigationView>(R.id.bottomTabBv).selectedItemId = R.id.mineFragment
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.updateRelativeLayout).performClick()
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv)!!
        val mine = host.childFragmentManager.primaryNavigationFragment!!
        val dialog = mine.childFragmentManager.findFragmentByTag("update_dialog") as UpdateDialog
        dialog.requireView().findViewById<View>(R.id.updateUpgradeTv).performClick()
        val opened: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=com.elvino.share.transfer"), opened.data)
        assertEquals("com.android.vending", opened.`package`)
    }

    @Test
    fun noPromptWhenSwitchedOffOrNotTargetedOrAlreadyLatest() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        installPlayStore(activity)
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        publish(0, "1", 2)
        assertFalse(UpdateManager.checkAndShow(fragment))
        publish(1, "5", 3)
        assertFalse(UpdateManager.checkAndShow(fragment))
        publish(1, "1", 1)
        assertFalse(UpdateManager.checkAndShow(fragment))
        assertEquals(null, fragment.childFragmentManager.findFragmentByTag("update_dialog"))
    }
}
