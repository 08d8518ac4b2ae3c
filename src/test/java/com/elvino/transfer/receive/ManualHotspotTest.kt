package com.elvino.transfer.receive

import android.Manifest
import android.net.wifi.WifiManager
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.connectivity.HotspotController
import app.connectivity.HotspotHelper
import app.transfer.TransferController
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWifiManager

/** The user opens the hotspot in the system settings; the app waits for it and goes on to transfer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ManualHotspotTest.ApShadow::class])
class ManualHotspotTest {

    /** The system hotspot, switched by the test (13 is on). */
    @Implements(WifiManager::class)
    class ApShadow : ShadowWifiManager() {
        @Implementation
        fun getWifiApState(): Int = state

        companion object {
            @Volatile
            var state = 11
        }
    }

    /** HotspotHelper is a process-wide singleton; each test is a new process here. */
    private fun resetHotspotHelper() =
        HotspotHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    @After
    fun tearDown() {
        HotspotController.keepAlive = false
        HotspotController.stopHeartbeat()
        // Lets a heartbeat that is running finish, then drops what it scheduled.
        HotspotController.heartbeatHandler.runWithScissors({}, 5000)
        HotspotController.stopHeartbeat()
        resetHotspotHelper()
        if (TransferController.enabled) TransferController.closeHotspot("test", false)
    }

    @Test
    fun theHotspotTurnedOnInTheSettingsLeadsThroughTheWaitingPageToTransfer() {
        ApShadow.state = 11
        resetHotspotHelper()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment).navController
        nav.navigate(R.id.manualCreateHotspotFragment)
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.inviteCl).performClick()
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        assertEquals(R.id.manualCreateHotspotFragment, nav.currentDestination?.id)

        ApShadow.state = 13
        val deadline = System.currentTimeMillis() + 60000
        val seen = ArrayList<Int>()
        while (nav.currentDestination?.id != R.id.transferFragment) {
            if (System.currentTimeMillis() > deadline) fail("timed out on ${nav.currentDestination}")
            nav.currentDestination?.id?.let { if (seen.lastOrNull() != it) seen.add(it) }
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(seen.contains(R.id.waitHotspotConnectFragment))
        assertTrue(TransferController.isHotspotEnabled)
        assertTrue(TransferController.isManualHotspot)
    }
}
