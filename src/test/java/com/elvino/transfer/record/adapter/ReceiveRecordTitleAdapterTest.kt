package com.elvino.transfer.record.adapter

import androidx.fragment.app.FragmentActivity
import com.elvino.transfer.apk.MainApkFragment
import com.elvino.transfer.explorer.ExplorerFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.music.MusicFragment
import com.elvino.transfer.record.ReceiveRecordAllFragment
import com.elvino.transfer.video.VideoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The receive record screen's tabs: each tab label gives the page of its category. */
@RunWith(RobolectricTestRunner::class)
class ReceiveRecordTitleAdapterTest {

    @Test
    fun eachTabShowsThePageOfItsOwnCategory() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adapter = ReceiveRecordTitleAdapter(activity.supportFragmentManager, activity.lifecycle)
        adapter.setData(listOf("All", "Apps", "Images", "Musics", "Videos", "Files"))

        assertEquals(
            listOf(ReceiveRecordAllFragment::class, MainApkFragment::class, ImageFragment::class,
                MusicFragment::class, VideoFragment::class, ExplorerFragment::class),
            (0 until adapter.itemCount).map { adapter.createFragment(it)::class }
        )
    }
}
