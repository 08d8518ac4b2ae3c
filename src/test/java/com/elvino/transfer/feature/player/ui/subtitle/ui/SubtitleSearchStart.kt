package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.view.View
import android.widget.EditText
import app.player.controller.VideoPlayerPresenter
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** What the online subtitle search tests share: a playing video with the online search open over it. */

/**
 * Opens a folder of two clips in the app's player, the first repeating (the tests' RepeatOnePlayerRule: the last
 * clip's end would close the page), and opens the online search from the player's subtitle button and its
 * settings' online row. Gives the activity, the session's presenter and the search.
 */
fun openOnlineSearch(): Triple<MainActivity, VideoPlayerPresenter, SubtitleOnlineDialog> {
    val (activity, presenter) = openPlayer(wav(40.0), wav(40.0))
    activity.findViewById<View>(R.id.ivSubTitle).performClick()
    ShadowLooper.idleMainLooper()
    activity.supportFragmentManager.findFragmentByTag("SubtitleSettingDialogFragment")!!.requireView()
        .findViewById<View>(R.id.tvOnLineSubtitle).performClick()
    ShadowLooper.idleMainLooper()
    return Triple(activity, presenter, ShadowDialog.getLatestDialog() as SubtitleOnlineDialog)
}

/** Searches [text] once the search has its language (read on another thread: a search before it does nothing). */
fun SubtitleOnlineDialog.searchFor(text: String) {
    stepUntil { curSubLanguage != null }
    findViewById<EditText>(R.id.etSubtitle)!!.setText(text)
    findViewById<View>(R.id.tvSearch)!!.performClick()
}

