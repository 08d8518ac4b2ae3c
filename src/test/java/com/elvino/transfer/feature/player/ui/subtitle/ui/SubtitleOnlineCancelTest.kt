package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.view.View
import app.player.controller.RepeatOnePlayerRule
import app.player.controller.VideoPlayerPresenter
import app.player.stepUntil
import com.player.ui.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Cancelling the online search over a paused video resumes it; the player session goes on. */
@RunWith(RobolectricTestRunner::class)
class SubtitleOnlineCancelTest {

    @get:Rule
    val player = RepeatOnePlayerRule()

    @Test
    fun cancellingTheSearchOverAPausedVideoResumesIt() {
        val (_, presenter, search) = openOnlineSearch()
        presenter.pausePlay()
        ShadowLooper.idleMainLooper()
        assertFalse(presenter.isPlaying)

        search.findViewById<View>(R.id.tvCancel)!!.performClick()
        stepUntil { presenter.isPlaying }
        assertFalse(search.isShowing)
        assertSame(presenter, VideoPlayerPresenter.instancesByTag[presenter.sessionTag])
        assertTrue(presenter.isPlaying)
    }
}
