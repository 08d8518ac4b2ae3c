package com.elvino.transfer.splash

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Storage refused (not for good) brings the explanation back each time, and "grant now" asks again. */
@RunWith(RobolectricTestRunner::class)
class StorageRefusedAgainTest {

    @Test
    fun eachRefusalOfStorageShowsTheExplanationAgainAndGrantNowAsksOnceMore() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        for (permission in listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.guideNextTv).performClick()
        ShadowLooper.idleMainLooper()

        repeat(2) {
            // The system's permission screen answers "deny" (the way a phone returns it).
            val asked = shadowOf(activity).nextStartedActivityForResult.intent
            val names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            assertTrue(names.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_DENIED }))
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue("the explanation shows after refusal ${it + 1}", dialog.isShowing)
            dialog.findViewById<View>(R.id.positiveTv).performClick()
            ShadowLooper.idleMainLooper()
        }
        val askedAgain = shadowOf(activity).nextStartedActivityForResult.intent
        assertTrue(askedAgain.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }
}
