package com.elvino.transfer.explorer

import android.os.Environment
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elvino.share.transfer.R
import com.elvino.transfer.main.awaitRow
import com.elvino.transfer.main.nav
import com.elvino.transfer.main.page
import com.elvino.transfer.main.startApp
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The picker's Files page: a file row's check box picks the file, and its name opens it in the media viewer. */
@RunWith(RobolectricTestRunner::class)
class ExplorerRowClicksTest {

    @Test
    fun aFilesCheckBoxPicksItAndItsNameOpensTheViewer() {
        val photo = File(Environment.getExternalStorageDirectory(), "beach.jpg").apply { writeBytes(ByteArray(64)) }
        val activity = startApp()
        activity.findViewById<View>(R.id.sendLl).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        page(activity).requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(4, false)
        ShadowLooper.idleMainLooper()
        val explorer = page(activity).childFragmentManager.fragments.filterIsInstance<ExplorerFragment>().single()
        val list = explorer.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val row = awaitRow(list, "beach.jpg", R.id.text_title)

        row.findViewById<View>(R.id.select).performClick()
        ShadowLooper.idleMainLooper()
        val selection = ViewModelProvider(activity)[SenderFileSelectedViewModel::class.java]
        assertEquals(listOf(photo.absolutePath), selection.getSelectFileList().map { it.filePath })

        awaitRow(list, "beach.jpg", R.id.text_title).findViewById<View>(R.id.text_title).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.mediaDetailFragment, nav(activity).currentDestination?.id)
    }
}
