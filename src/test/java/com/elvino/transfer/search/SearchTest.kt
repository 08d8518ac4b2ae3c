package com.elvino.transfer.search

import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.apk.MediaStoreTestProvider
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.startApp
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Search: from the send picker, a typed name finds the matching local files. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun openSearch(): MainActivity {
        val activity = startApp()
        activity.findViewById<View>(R.id.sendLl).performClick()
        idleUntil { activity.findViewById<View>(R.id.barSearchIv) != null }
        activity.findViewById<View>(R.id.barSearchIv).performClick()
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        assertEquals(R.id.searchFragment, host.navController.currentDestination?.id)
        return activity
    }

    @Test
    fun aTypedNameListsTheMatchingFiles() {
        MediaStoreTestProvider.install()
        val root = Environment.getExternalStorageDirectory()
        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), File(root, "Documents/report.pdf"),
            "application/pdf", 1_700_000_000)
        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), File(root, "Documents/notes.pdf"),
            "application/pdf", 1_700_000_000)
        val activity = openSearch()

        activity.findViewById<EditText>(R.id.searchEdt).setText("report")
        val results = activity.findViewById<View>(R.id.searchResultRv)
        assertTrue(idleUntil { results.texts().contains("report.pdf") })
        assertTrue("notes.pdf" !in results.texts())
        // The row's description starts with the document's modification date.
        val date = java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.ENGLISH).format(java.util.Date(1_700_000_000_000))
        assertTrue(results.texts().any { it.startsWith(date) })
    }

    @Test
    fun aNameThatMatchesNothingSaysSo() {
        MediaStoreTestProvider.install()
        val activity = openSearch()
        activity.findViewById<EditText>(R.id.searchEdt).setText("zzz")
        val noData = activity.findViewById<TextView>(R.id.noDataTv)
        assertTrue(idleUntil { noData.visibility == View.VISIBLE && noData.text.toString() == "No data" })
    }
}
