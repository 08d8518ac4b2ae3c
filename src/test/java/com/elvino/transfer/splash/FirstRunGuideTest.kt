package com.elvino.transfer.splash

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.Settings
import android.view.View
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FirstRunGuideTest {

    @Test
    fun firstRunGuideAsksForStorageAndLocationThenMakesTheFoldersAndLetsTheUserIn() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.findViewById<View>(R.id.guideRootCl).isShown)
        assertFalse(activity.findViewById<View>(R.id.bottomTabBv).isShown)

        activity.findViewById<View>(R.id.guideNextTv).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper()

        val root = File(Environment.getExternalStorageDirectory(), "elviNo")
        for (name in listOf("image", "video", "music", "app", "file", "thumbnail")) {
            assertTrue(name, File(root, name).isDirectory)
        }
        assertTrue(app.getSharedPreferences("spfile", Context.MODE_PRIVATE).getBoolean("guide_page_show_end", false))
        assertTrue(activity.findViewById<View>(R.id.bottomTabBv).isShown)
    }

    /** With storage held, Next on the guide asks for location: that request. */
    private fun locationRequest(activity: MainActivity): ShadowActivity.PermissionsRequest {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.guideNextTv).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        return request
    }

    @Test
    fun onlyApproximateLocationGrantedIsAskedForAgainNotSentToTheSettings() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val request = locationRequest(activity)
        // The user keeps the approximate location and refuses the precise one this time only.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) {
                if (request.requestedPermissions[it] == Manifest.permission.ACCESS_COARSE_LOCATION) PackageManager.PERMISSION_GRANTED
                else PackageManager.PERMISSION_DENIED
            })
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveTv).performClick()
        ShadowLooper.idleMainLooper()

        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent.action }.toList()
        assertFalse(started.contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS))
        val again = shadowOf(activity).lastRequestedPermission
        assertNotSame(request, again)
        assertTrue(again.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
    }

    @Test
    fun withNoSettingsPageToOpenNextAsksAgainAfterTheLastDialog() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.guideNextTv).performClick()
        ShadowLooper.idleMainLooper()
        // Storage refused for good; the last dialog's button finds no settings page and only closes it.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveTv).performClick()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)

        activity.findViewById<View>(R.id.guideNextTv).performClick()
        ShadowLooper.idleMainLooper()
        val again = shadowOf(activity).lastRequestedPermission
        assertNotSame(request, again)
        assertTrue(again.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    @Test
    fun permissionsRefusedForGoodAreGrantedOnTheAppsSettingsPageAndLetTheUserIn() {
        val app = RuntimeEnvironment.getApplication()
        val details = ComponentName("com.android.settings", "com.android.settings.AppDetails")
        shadowOf(app.packageManager).addActivityIfNotPresent(details)
        shadowOf(app.packageManager).addIntentFilterForActivity(details, IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package")
        })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        ShadowLooper.idleMainLooper()
        // Storage granted, location refused for good: the last dialog sends the user to the settings.
        val request = locationRequest(activity)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveTv).performClick()
        ShadowLooper.idleMainLooper()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertTrue(app.getSharedPreferences("spfile", Context.MODE_PRIVATE).getBoolean("guide_page_show_end", false))
        assertTrue(activity.findViewById<View>(R.id.bottomTabBv).isShown)
    }
}
