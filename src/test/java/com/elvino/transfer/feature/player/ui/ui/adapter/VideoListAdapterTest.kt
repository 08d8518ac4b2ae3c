package com.elvino.transfer.feature.player.ui.ui.adapter

import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.player.config.PlayerVideoInfo
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoListAdapterTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun video(name: String, path: String) = PlayerVideoInfo().apply {
        title = name
        this.path = path
        width = 1920
        height = 1080
        size = 3L * 1024 * 1024
        durationTime = 65_000
        currentPosition = 30_000
        hasLoaded = true
    }

    @Test
    fun thePlayingVideoIsMarkedAndEachRowShowsItsInfo() {
        val adapter = VideoListAdapter()
        adapter.setNewData(mutableListOf(video("first", "https://host/a.mp4"), video("second", "https://host/b.mp4")))
        adapter.currentPlayingPosition = 1
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()

        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        val primary = ContextCompat.getColor(activity, R.color.player_ui_colorPrimary)
        assertEquals(primary, second.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        assertEquals(ContextCompat.getColor(activity, R.color.textColorPrimary),
            first.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        assertEquals("second", second.findViewById<TextView>(R.id.tvTitle).text.toString())
        val info = first.findViewById<TextView>(R.id.tvInfo).text.toString()
        assertEquals(true, info == "——— | ———" || info.startsWith("1080p | "))
    }

    @Test
    fun aVideoTheLibraryHasNoRecordOfShowsItsOwnLengthAndProgress() {
        val adapter = VideoListAdapter()
        adapter.setNewData(mutableListOf(video("first", "https://host/a.mp4")))
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()

        // The list changes to a video not loaded yet, which the media library does not know
        adapter.setNewData(mutableListOf(video("other", "/sdcard/Movies/other.mp4").apply {
            durationTime = 10_000
            currentPosition = 4_000
            hasLoaded = false
        }))
        val end = System.currentTimeMillis() + 60_000
        fun duration() = list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvDuration)?.text.toString()
        while (duration() != Logger2.formatDuration(10_000) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val row = list.findViewHolderForAdapterPosition(0) as VideoListAdapter.Holder
        assertEquals("other", row.itemView.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(Logger2.formatDuration(10_000), duration())
        assertEquals(10_000, row.progressBar.max)
        assertEquals(4_000, row.progressBar.progress)
    }

    @Test
    fun qualityNeedsBothSidesAboveTheBound() {
        val adapter = VideoListAdapter()
        assertEquals("1080p", adapter.getVideoQuality(1920, 1080))
        assertEquals("720p", adapter.getVideoQuality(1280, 720))
        assertEquals("360p", adapter.getVideoQuality(640, 360))
        assertEquals("360p", adapter.getVideoQuality(1920, 300))
    }
}
