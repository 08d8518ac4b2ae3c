package com.elvino.transfer.media

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.player.controller.VideoPlayerPresenter
import app.player.stepUntil
import app.player.wav
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.main.nav
import com.elvino.transfer.main.startApp
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Opens the first of [clips] (one folder of videos) in the app's player as a user does: the media
 * viewer's play button.
 */
fun openInPlayer(vararg clips: File = arrayOf(wav(40.0))): MainActivity {
    // The session of an earlier test is still the static current one
    VideoPlayerPresenter.currentInstance = null
    val activity = startApp()
    val videos = clips.map { VideoFile(it.path) }
    nav(activity).navigate(R.id.mediaDetailFragment, Bundle().apply {
        putParcelable("mediaFile", videos[0])
        putParcelable("mediaFolder", MediaFolder(clips[0].parent).apply { videos.forEach { addAlbumFile(it) } })
    })
    ShadowLooper.idleMainLooper()
    val list = activity.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
    awaitInList(list, "the play button of the video") { list.findViewById<View>(R.id.image_play) }.performClick()
    return activity
}

/** Opens [clips] as [openInPlayer] does and waits until the first plays; gives the session's presenter too. */
fun openPlayer(vararg clips: File = arrayOf(wav(40.0))): Pair<MainActivity, VideoPlayerPresenter> {
    val activity = openInPlayer(*clips)
    stepUntil { VideoPlayerPresenter.currentInstance?.isPlaying == true }
    return activity to VideoPlayerPresenter.currentInstance!!
}
