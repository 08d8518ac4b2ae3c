package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.view.View
import app.player.controller.VideoPlayerPresenter
import app.player.controller.endPlayerSessions
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** H15: cancelling the online search over a paused video resumes it; the player session goes on. */
@RunWith(RobolectricTestRunner::class)
class SubtitleOnlineCancelTest {

    @After
    fun clear() = endPlayerSessions()

    @Test
    fun cancellingTheSearchOverAPausedVideoResumesIt() {
        val (activity, presenter) = openPlayer(wav(60.0), wav(60.0))
        presenter.playlistState.cycleState = 0
        activity.findViewById<View>(R.id.ivSubTitle).performClick()
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.findFragmentByTag("SubtitleSettingDialogFragment")!!.requireView()
            .findViewById<View>(R.id.tvOnLineSubtitle).performClick()
        ShadowLooper.idleMainLooper()
        val search = ShadowDialog.getLatestDialog() as SubtitleOnlineDialog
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
