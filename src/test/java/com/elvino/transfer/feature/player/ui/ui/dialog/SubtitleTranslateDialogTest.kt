package com.elvino.transfer.feature.player.ui.ui.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.control.view.PlayerControllerView
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.feature.translate.translator.TranslatorSetting
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.translate.TranslateServer
import java.io.File
import app.player.controller.endPlayerSessions

/** From the subtitle settings of a playing video, the subtitle is translated into the chosen language and shown. */
@RunWith(RobolectricTestRunner::class)
class SubtitleTranslateDialogTest {

    private val server = TranslateServer()
    private val hosts: String? = System.getProperty("elvino.hosts")

    @After
    fun stop() {
        endPlayerSessions()
        server.stop()
        if (hosts == null) System.clearProperty("elvino.hosts") else System.setProperty("elvino.hosts", hosts)
    }

    private fun rowWithText(list: RecyclerView, text: String): View = awaitInList(list, "the row $text") {
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row ->
            fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
                (v is android.view.ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
            find(row)
        }
    }

    @Test
    fun theSubtitleIsTranslatedIntoTheChosenLanguage() {
        server.addWord("fr", "hello", "bonjour")
        server.addWord("fr", "world", "monde")
        System.setProperty("elvino.hosts", server.hostsSetting() + ",https://translate.google.com=" + server.url())
        TranslatorSetting.updateGoogleTokenKey(listOf("406398.2087938574"))
        val clip = wav(40.0)
        val srt = File(clip.parentFile, "picked-${clip.nameWithoutExtension}.srt")
            .apply { writeText("1\n00:00:00,100 --> 00:00:50,000\nHello world\n\n") }
        val (activity, presenter) = openPlayer(clip, wav(40.0))
        // the video repeats (loop mode "single"), so that the looper's idling, which runs the clock, keeps it on screen
        presenter.playlistState.cycleState = 0
        // what the file selector of the settings hands on for a picked file
        presenter.setSubtitle(srt.path, 0L)
        val controller = presenter.playerView as PlayerControllerView
        stepUntil { controller.translateController.subtitleEntity != null }

        activity.findViewById<View>(R.id.ivSubTitle).performClick()
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.findFragmentByTag("SubtitleSettingDialogFragment")!!.requireView()
            .findViewById<View>(R.id.translateCl).performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as SubtitleTranslateDialog).findViewById<View>(R.id.selectedLanguageTv)!!.performClick()
        ShadowLooper.idleMainLooper()
        val languages = ShadowDialog.getLatestDialog() as SubtitleTranslateLanguageDialog
        rowWithText(languages.findViewById(R.id.recyclerView)!!, "French").performClick()
        languages.findViewById<View>(R.id.okTv)!!.performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as SubtitleTranslateDialog).findViewById<View>(R.id.translateDoneTv)!!.performClick()

        stepUntil { controller.translateController.translatedEntity != null }
        val lines = controller.translateController.translatedEntity!!.cueMap.values.flatten().map { it.text }
        assertEquals(true, lines.any { it.contains("bonjour monde") })
    }
}
