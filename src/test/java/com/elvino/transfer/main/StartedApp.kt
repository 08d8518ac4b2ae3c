package com.elvino.transfer.main

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.connectivity.HotspotHelper
import app.transfer.TransferController
import com.elvino.share.transfer.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLocationManager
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

/** Starts the app as [startApp] does and opens one tab of its bottom bar. */
fun startOnTab(tab: Int): MainActivity {
    val activity = startApp()
    activity.findViewById<BottomNavigationView>(R.id.bottomTabBv).selectedItemId = tab
    ShadowLooper.idleMainLooper()
    return activity
}

/** Starts the app on the Me tab and opens its settings page. */
fun openSettings(): MainActivity {
    val activity = startOnTab(R.id.mineFragment)
    activity.findViewById<View>(R.id.settingRelativeLayout).performClick()
    ShadowLooper.idleMainLooper()
    return activity
}

/**
 * Rows load on a background thread: idles (by [idleMs] of the clock each time, if given), lays [list] out
 * on a phone's screen and looks again, until [find] gives a view; else fails with [missing] after a minute.
 */
fun awaitInList(list: RecyclerView, missing: String, idleMs: Long = 0, find: () -> View?): View {
    val end = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < end) {
        if (idleMs > 0) ShadowLooper.idleMainLooper(idleMs, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        find()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError(missing)
}

/** The row of [list] whose [textId] view shows [text], once it shows. */
fun awaitRow(list: RecyclerView, text: String, textId: Int, idleMs: Long = 0): View =
    awaitInList(list, "no row shows $text", idleMs) {
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(textId)?.text?.toString() == text }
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

/** Turns location off and gives the system a location settings page to open; returns the location shadow. */
fun locationOffWithSettingsPage(): ShadowLocationManager {
    val app = RuntimeEnvironment.getApplication()
    val location = shadowOf(app.getSystemService(LocationManager::class.java))
    location.setLocationEnabled(false)
    val settings = ComponentName("com.android.settings", "com.android.settings.LocationSettings")
    shadowOf(app.packageManager).addActivityIfNotPresent(settings)
    shadowOf(app.packageManager).addIntentFilterForActivity(settings,
        IntentFilter(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    return location
}
