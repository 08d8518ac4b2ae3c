package com.elvino.transfer.apk

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InstalledApkFragmentTest {

    private fun rows(recycler: RecyclerView): List<View> =
        (0 until recycler.childCount).map { recycler.getChildAt(it) }

    @Test
    fun appsPageListsAnInstalledAppAndATapSelectsItForSending() {
        val app = RuntimeEnvironment.getApplication()
        val apk = File(app.cacheDir, "notes.apk").apply { writeBytes(ByteArray(2048) { 1 }) }
        val info = PackageInfo().apply {
            packageName = "org.example.notes"
            versionName = "2.1"
            applicationInfo = ApplicationInfo().apply {
                packageName = "org.example.notes"
                sourceDir = apk.path
                nonLocalizedLabel = "Notes"
            }
        }
        shadowOf(app.packageManager).installPackage(info)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, InstalledApkFragment()).commitNow()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<InstalledApkFragment>().first()
        val recycler = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list is read on an IO thread; wait for it to reach the grid.
        var row: View? = null
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            recycler.measure(1080, 1920); recycler.layout(0, 0, 1080, 1920)
            row = rows(recycler).firstOrNull { it.findViewById<TextView>(R.id.nameTv)?.text == "Notes" }
            if (row != null) break
            Thread.sleep(50)
        }
        assertTrue("installed app listed", row != null)
        assertEquals(View.GONE, row!!.findViewById<View>(R.id.selectIv).visibility)

        row.performClick()
        ShadowLooper.idleMainLooper()

        val selected = ViewModelProvider(activity).get(SenderFileSelectedViewModel::class.java)
            .baseFileListLiveData.value!!
        assertEquals(setOf(apk.path), selected.keys)
        recycler.measure(1080, 1920); recycler.layout(0, 0, 1080, 1920)
        val again = rows(recycler).first { it.findViewById<TextView>(R.id.nameTv)?.text == "Notes" }
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.selectIv).visibility)
    }
}
