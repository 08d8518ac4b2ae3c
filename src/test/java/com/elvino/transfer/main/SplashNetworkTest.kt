package com.elvino.transfer.main

import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.navigation.fragment.NavHostFragment
import app.common.AppContext
import app.lib.core.connectivity.SplashController
import com.elvino.share.transfer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

/** The network type the splash starts on reaches the send picker, which reports it once. */
@RunWith(RobolectricTestRunner::class)
class SplashNetworkTest {

    @Test
    fun theSplashsWifiIsHandedToThePickerWhichTakesItOnce() {
        // the splash reads the network through AppContext, which may hold an earlier test's application
        val cm = AppContext.context.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // one observer object serves every picker: a picker that an earlier test left open in this
        // process still holds it and would take the value before this test's picker is opened
        SplashController.splashLiveData.removeObserver(MainFragment.SplashStateObserver)
        SplashController.splashLiveData.value = null
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(Pair("TYPE_WIFI", true), SplashController.splashLiveData.value)

        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        host.navController.navigate(R.id.mainFragment)
        ShadowLooper.idleMainLooper()
        assertEquals(null, SplashController.splashLiveData.value)
        assertTrue(SplashController.isDismissed)
        assertEquals("", SplashController.splashRunnable.type)
    }
}
