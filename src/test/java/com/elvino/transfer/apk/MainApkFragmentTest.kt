package com.elvino.transfer.apk

import android.Manifest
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
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainApkFragmentTest {

    @Test
    fun appsTabOpensOnInstalledAndItsApkButtonSwitchesToStorageApks() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = MainApkFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        ShadowLooper.idleMainLooper()
        val children = page.childFragmentManager
        assertTrue(children.findFragmentByTag(MainApkFragment.INSTALLED_TAG)!!.isVisible)

        page.requireView().findViewById<View>(R.id.apkTv).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(children.findFragmentByTag(MainApkFragment.APK_TAG)!!.isVisible)
        assertTrue(children.findFragmentByTag(MainApkFragment.INSTALLED_TAG)!!.isHidden)
    }
}
