package com.elvino.transfer.feature.player.ui.ui.adapter

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.activation.state.Logger2
import com.elvino.transfer.feature.player.base.widget.TipImageView
import com.elvino.transfer.feature.player.ui.ui.adapter.VideoSettingAdapter.VideoSettingItem
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoSettingAdapterTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun bind(adapter: VideoSettingAdapter, position: Int): VideoSettingAdapter.Holder {
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, position)
        return holder
    }

    @Test
    fun loopRowShowsTheLoopModeAndCutRowTipsUntilCutIsUsed() {
        val items = listOf(
            VideoSettingItem(R.drawable.video_ic_loop_none, activity.getString(R.string.video_setting_loop)),
            VideoSettingItem(R.drawable.video_ic_recorder, activity.getString(R.string.video_setting_cut))
        )
        val adapter = VideoSettingAdapter(items).apply { loopMode = 3 }

        val loop = bind(adapter, 0).getView<TipImageView>(R.id.iv)
        assertEquals(R.drawable.video_ic_loop_shuffle, shadowOf(loop.drawable).createdFromResId)

        assertTrue(bind(adapter, 1).getView<TipImageView>(R.id.iv).needTip)
        Logger2.putBoolean("click_cut", true)
        assertFalse(bind(adapter, 1).getView<TipImageView>(R.id.iv).needTip)
    }
}
