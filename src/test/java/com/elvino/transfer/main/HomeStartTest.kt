package com.elvino.transfer.main

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.NavHostFragment
import app.common.core.user.account.data.getUsername
import app.transfer.navigation3.HomeToPersonalAction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.elvino.share.transfer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HomeStartTest {

    private fun texts(view: View): List<String> =
        if (!view.isShown) emptyList()
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView) listOf(view.text.toString())
        else emptyList()

    /** Starts the app as a user does, granting what the first-run guide asks for. */
    private fun start(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun navController(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment).navController

    @Test
    fun startedAppReachesResumedAndShowsHomeWithSendAndReceive() {
        val activity = start()

        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        assertEquals(R.id.homeFragment, host.navController.currentDestination?.id)
        val home = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        assertTrue(home.findViewById<View>(R.id.sendLl).isShown)
        assertTrue(home.findViewById<View>(R.id.receiveLl).isShown)
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Send", "Receive")))
    }

    @Test
    fun downloadTabOpensTheDownloadPageWithTheTabBar() {
        val activity = start()
        activity.findViewById<BottomNavigationView>(R.id.bottomTabBv).selectedItemId = R.id.downloadFragment
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.downloadFragment, navController(activity).currentDestination?.id)
        assertTrue(activity.findViewById<View>(R.id.bottomTabBv).isShown)
        assertTrue(texts(activity.window.decorView).contains("Download"))
    }

    @Test
    fun aboutShowsTheVersionAndTenLogoTapsRevealTheDebugMenu() {
        val activity = start()
        navController(activity).navigate(R.id.aboutFragment)
        ShadowLooper.idleMainLooper()

        assertEquals("Version 1.0", activity.findViewById<TextView>(R.id.versionTv).text.toString())
        val menu = activity.findViewById<View>(R.id.menuIv)
        assertEquals(View.GONE, menu.visibility)
        repeat(10) { activity.findViewById<View>(R.id.logoIv).performClick() }
        assertEquals(View.VISIBLE, menu.visibility)
    }

    @Test
    fun personalInfoSavesTheNameThatPeersSee() {
        val activity = start()
        navController(activity).navigate(HomeToPersonalAction(false))
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.personalInfoFragment, navController(activity).currentDestination?.id)

        activity.findViewById<EditText>(R.id.nameEditText).setText("Alice phone")
        activity.findViewById<View>(R.id.saveBtn).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("Alice phone", getUsername())
        assertEquals(
            "Alice phone",
            activity.getSharedPreferences("spfile", Context.MODE_PRIVATE).getString("username", null)
        )
        assertEquals(R.id.homeFragment, navController(activity).currentDestination?.id)
    }

    @Test
    fun backOnHomeAsksBeforeTheAppExits() {
        val activity = start()
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()

        val shown = texts(activity.window.decorView) +
            activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .flatMap { it.childFragmentManager.fragments }
                .mapNotNull { (it as? androidx.fragment.app.DialogFragment)?.dialog?.window?.decorView }
                .flatMap { texts(it) }
        assertTrue(shown.toString(), shown.contains("Do you want to exit elviNo?"))
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun firstReceiveAsksForTheNameThatPeersWillSee() {
        val app = RuntimeEnvironment.getApplication()
        app.getSystemService(WifiManager::class.java).isWifiEnabled = true
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val activity = start()
        activity.findViewById<View>(R.id.receiveLl).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.personalInfoFragment, navController(activity).currentDestination?.id)
    }
}
