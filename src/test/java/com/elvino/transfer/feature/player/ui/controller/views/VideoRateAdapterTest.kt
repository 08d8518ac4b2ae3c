package com.elvino.transfer.feature.player.ui.controller.views

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.control.view.MoreController
import app.player.control.view.VideoController
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoRateAdapterTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val sent = mutableListOf<View>()
    private var closed = 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun speedList(canSpeed: Boolean = true): RecyclerView {
        VideoController.RATES.forEach { it.isSelected = it.rate == "1.0" }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val controller = VideoController(list, null)
        controller.rateAdapter = VideoRateAdapter(VideoController.RATES)
        controller.rateAdapter!!.setOnVideoFileListener(controller::onRateSelected)
        controller.moreController = object : MoreController {
            override fun onChildClick(view: View) { sent += view }
        }
        controller.clickListener = View.OnClickListener { closed++ }
        controller.canSpeed = canSpeed
        list.adapter = controller.rateAdapter
        activity.setContentView(list)
        idle()
        return list
    }

    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun choosingASpeedSendsItToThePlayerAndClosesTheList() {
        val list = speedList()
        assertEquals("1.5x", list.row(2).findViewById<TextView>(R.id.txt_video_rate).text.toString())

        list.row(2).performClick()
        idle()

        assertEquals(1, sent.size)
        assertEquals(VideoController.RATE_CLICK_ID, sent[0].id)
        assertEquals(1.5f, sent[0].tag)
        assertEquals(1, closed)
        assertEquals(listOf("1.5"), VideoController.RATES.filter { it.isSelected }.map { it.rate })
        assertEquals("Playback speed 150.0%", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCurrentSpeedIsIgnoredAndAnEngineWithoutSpeedOnlyCloses() {
        val list = speedList()
        list.row(4).performClick()
        idle()
        assertTrue(sent.isEmpty())
        assertEquals(0, closed)

        val fixed = speedList(canSpeed = false)
        fixed.row(0).performClick()
        idle()
        assertTrue(sent.isEmpty())
        assertEquals(1, closed)
    }
}
