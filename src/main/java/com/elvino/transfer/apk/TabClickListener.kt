/*
 * Handles the two tab buttons of MainApkFragment: logs each click, then switches tabs only when
 * the requested tab differs from currentTag.
 */
package com.elvino.transfer.apk

import android.view.View
import app.analytics.ClickTracker

class TabClickListener(private val index: Int, private val fragment: MainApkFragment) : View.OnClickListener{
    override fun onClick(v: View) {
        when(index){
            0 -> {
                ClickTracker.trackClick("file_manager_app_level2", "app")
                // Comparing against the shared currentTag avoids rerunning the hide/show
                // transaction for the tab already shown.
                if (MainApkFragment.currentTag != MainApkFragment.INSTALLED_TAG) {
                    fragment.replaceFragment(MainApkFragment.INSTALLED_TAG)
                }
            }
            1 -> {
                ClickTracker.trackClick("file_manager_app_level2", "app")
                if (MainApkFragment.currentTag != MainApkFragment.APK_TAG) {
                    fragment.replaceFragment(MainApkFragment.APK_TAG)
                }
            }
            else -> throw NullPointerException()
        }
    }

}
