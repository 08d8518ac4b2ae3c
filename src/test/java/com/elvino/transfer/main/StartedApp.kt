package com.elvino.transfer.main

import android.Manifest
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.connectivity.HotspotHelper
import app.transfer.TransferController
import com.elvino.share.transfer.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the app as a user opens it (with [intent], if given), the first-run guide's permissions granted. */
fun startApp(intent: Intent? = null): MainActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    )
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    ShadowLooper.idleMainLooper()
    return activity
}

fun host(activity: MainActivity): NavHostFragment =
    activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment

fun nav(activity: MainActivity): NavController = host(activity).navController

/** The page the navigation host shows now. */
fun page(activity: MainActivity): Fragment = host(activity).childFragmentManager.primaryNavigationFragment!!

/** HotspotHelper is one per process and keeps the WifiManager of the app it was made in: drop it with this app. */
fun dropHotspotHelper() {
    if (TransferController.enabled) TransferController.closeHotspot("test", false)
    HotspotHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
