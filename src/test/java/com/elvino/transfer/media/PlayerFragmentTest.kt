package com.elvino.transfer.media

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.player.controller.RepeatOnePlayerRule
import app.player.controller.VideoPlayerPresenter
import app.player.stepUntil
import app.player.wav
import com.elvino.share.transfer.R
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.main.startApp
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The play button of a video in the media viewer opens the app's player page, whose presenter
 * plays the file through MediaPlayerManager.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerFragmentTest {

    @get:Rule
    val player = RepeatOnePlayerRule()

    /** Opens the media viewer on the first of [clips] (one folder) and taps its play button. */
    private fun playFromMediaViewer(vararg clips: File): NavHostFragment {
        val activity = startApp()
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        host.navController.navigate(R.id.mediaDetailFragment, Bundle().apply {
            putParcelable("mediaFile", VideoFile(clips[0].path))
            putParcelable("mediaFolder", MediaFolder(clips[0].parent).apply {
                clips.forEach { addAlbumFile(VideoFile(it.path)) }
            })
        })
        ShadowLooper.idleMainLooper()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val list = pager.getChildAt(0) as RecyclerView
        awaitInList(list, "the play button of the video") { list.findViewById<View>(R.id.image_play) }.performClick()
        ShadowLooper.idleMainLooper()
        return host
    }

    @Test
    fun aVideoOfTheMediaViewerPlaysInTheAppsPlayer() {
        // The rule's "repeat one" keeps the clip on: the end of the last clip closes the player page
        val clip = wav()
        val host = playFromMediaViewer(clip)

        assertEquals(R.id.playerFragment, host.navController.currentDestination?.id)
        stepUntil { VideoPlayerPresenter.currentInstance?.isPlaying == true }
        val presenter = VideoPlayerPresenter.currentInstance!!
        assertEquals(clip.path, presenter.videoInfo.path)
        assertTrue(presenter.playerWrapper.playerManager.isPlaying)
        assertEquals(2000.0, presenter.playerWrapper.duration.toDouble(), 50.0)
    }
}
