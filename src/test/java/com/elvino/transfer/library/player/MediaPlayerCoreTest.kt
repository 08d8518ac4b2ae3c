package com.elvino.transfer.library.player

import android.app.Application
import app.player.qt.QtMediaPlayer
import app.player.surface.SurfaceHost
import app.webview.WebVideoPlayer
import com.elvino.transfer.library.player.web.system.SystemWebView
import app.video.sdk.core.player.subtitle.SubtitleLoadThread
import player.core.subtitle.SubtitleEntity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import player.exo.source.ExoMediaPlayer
import app.player.runUntil
import app.player.stepUntil
import app.player.wav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import player.core.PlayerControl
import player.core.controller.MediaController
import java.io.File
import java.lang.reflect.Proxy

/**
 * Play a local audio file through MediaPlayerCore: its state machine prepares the QtMediaPlayer
 * it made, plays, pauses and ends, and the core relays each step to its PlayerControl.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaPlayerCoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()

    /** The manager's side: records every relay and answers as one with no decoder plug-ins. */
    private val control = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerControl::class.java)) { _, m, _ ->
        calls += m.name
        when (m.returnType) {
            Int::class.javaPrimitiveType -> 0
            Boolean::class.javaPrimitiveType -> false
            else -> null
        }
    } as PlayerControl

    private fun core(path: String, showController: Boolean = false) = MediaPlayerCore(context).apply {
        setMediaPlayerCallback(control)
        create(1004, -1, showController, false)
        setMediaUrl(arrayOf(path))
    }

    /** The player's controller view: records the states the core shows on it. */
    private val states = mutableListOf<String>()
    private val controller = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediaController::class.java)) { _, m, _ ->
        states += m.name
        when (m.returnType) {
            Int::class.javaPrimitiveType -> 0
            Boolean::class.javaPrimitiveType -> false
            else -> null
        }
    } as MediaController

    @Test
    fun playsLocalWavThroughTheStateMachineToTheEnd() {
        val core = core(wav().path, showController = true)
        core.controllerManager.controller = controller
        assertEquals(0, core.currState)
        core.stateMachine.dispatch(12289)
        stepUntil { "onPlayerPlay" in calls }
        assertEquals(listOf("prepareState", "preparedStatus", "playingState"), states.filter { it.endsWith("State") || it == "preparedStatus" }.take(3))
        // prepared (4099) went on to playing (3), which started the player
        assertEquals(3, core.currState)
        assertTrue(core.player is QtMediaPlayer)
        assertEquals(1004, core.playerType)
        assertTrue(calls.toString(), calls.indexOf("onPlayerCoreCreated") < calls.indexOf("onPrepared"))
        assertTrue(calls.indexOf("onCreatePlay") < calls.indexOf("onPrepared"))
        assertEquals(2000.0, core.duration.toDouble(), 50.0)
        runUntil { core.currState == 5 }
        assertTrue(calls.contains("onCompletion"))
        assertFalse(calls.contains("onError"))
        assertEquals("completeState", states.last())
        core.closePlayer()
    }

    @Test
    fun pauseResumeReplayAndStopMoveBetweenStates() {
        val core = core(wav(4.0).path)
        core.stateMachine.dispatch(12289)
        stepUntil { core.currState == 3 }
        assertEquals(3, core.currState)
        core.stateMachine.dispatch(12291)
        assertEquals(4, core.currState)
        assertTrue(calls.contains("onPlayerPause"))
        assertFalse(core.player.isPlaying)
        core.stateMachine.dispatch(12290)
        assertEquals(3, core.currState)
        runUntil { core.currState == 5 }
        // replay from the end rewinds and plays again
        core.stateMachine.dispatch(12294)
        assertEquals(3, core.currState)
        assertTrue(core.currentPosition < 3000)
        core.stateMachine.dispatch(4097)
        assertEquals(0, core.currState)
        core.closePlayer()
    }

    @Test
    fun missingFileEndsInTheErrorStateOnce() {
        val core = core(File(context.cacheDir, "none.wav").path)
        core.stateMachine.dispatch(12289)
        runUntil { core.currState == 6 }
        assertEquals(6, core.currState)
        assertEquals(1, calls.count { it == "onError" })
        assertFalse(calls.contains("onPrepared"))
        // a further error in the error state is not handled again
        assertFalse(core.onError(1, 0, "", 0))
        assertEquals(1, calls.count { it == "onError" })
    }

    @Test
    fun noUrlsSendsPreparingBackToIdle() {
        val core = core("x").apply { setMediaUrl(arrayOf()) }
        core.stateMachine.dispatch(12289)
        assertEquals(0, core.currState)
        assertEquals(1, core.prevState)
    }

    @Test
    fun speedAndPureAudioModeReachTheExoPlayer() {
        val core = core(wav().path)
        core.stateMachine.dispatch(12289)
        stepUntil { core.currState == 3 }
        val engine = (core.player as QtMediaPlayer).player as ExoMediaPlayer
        core.setPlaySpeed(1.5f)
        assertEquals(1.5f, engine.exoPlayer.playbackParameters.speed, 0f)
        val selector = engine.exoPlayer.trackSelector as DefaultTrackSelector
        val video = (0 until engine.exoPlayer.rendererCount).first { engine.exoPlayer.getRendererType(it) == C.TRACK_TYPE_VIDEO }
        val audio = (0 until engine.exoPlayer.rendererCount).first { engine.exoPlayer.getRendererType(it) == C.TRACK_TYPE_AUDIO }
        core.setPureAudioMode(true)
        assertTrue(engine.pureAudioMode)
        assertTrue(selector.parameters.getRendererDisabled(video))
        assertFalse(selector.parameters.getRendererDisabled(audio))
        core.setPureAudioMode(false)
        assertFalse(selector.parameters.getRendererDisabled(video))
        core.closePlayer()
    }

    @Test
    fun renderSurfaceSitsBelowOtherViewsAndLeavesWithThePlayer() {
        val core = MediaPlayerCore(context).apply { setMediaPlayerCallback(control) }
        core.create(1004, 1, false, false)
        assertTrue(core.getChildAt(0) is SurfaceHost)
        assertEquals(1, core.surfaceType)
        core.closePlayer()
        assertEquals(0, core.childCount)
        assertEquals(null, core.player)
        // the web core types build no render surface: their system web view sits at the bottom instead
        core.create(2001, 1, false, false)
        assertFalse(core.getChildAt(0) is SurfaceHost)
        assertTrue(core.getChildAt(0) is SystemWebView)
        assertTrue((core.player as WebVideoPlayer).webPlayer.webView is SystemWebView)
    }

    /** A subtitle file next to the video is loaded for the core and shown on its controller. */
    @Test
    fun loadedSubtitleFileReachesTheController() {
        val core = core(wav().path, showController = true)
        core.controllerManager.controller = controller
        core.stateMachine.dispatch(12289)
        stepUntil { core.currState == 3 }
        val srt = File.createTempFile("movie", ".srt").apply {
            writeText("1\n00:00:00,100 --> 00:00:00,400\nHello\n\n2\n00:00:01,000 --> 00:00:02,000\nWorld\n")
        }
        core.timedTextThread = SubtitleLoadThread(srt.path, core).also { it.start(); it.join() }
        runUntil { "addTimedTextSource" in states }
        val subtitle = core.cc as SubtitleEntity
        assertEquals(listOf("Hello", "World"), subtitle.cueMap.values.flatten().map { it.text }.filter { it.isNotEmpty() })
        assertTrue(calls.contains("onSubtitleParsed"))
        core.releaseTimedText()
        assertEquals(null, core.cc)
        core.closePlayer()
    }

    @Test
    fun unreadableOrStoppedSubtitleLoadsShowNothing() {
        val infos = mutableListOf<media.library.player.kit.core.subtitle.SubtitleInfo>()
        val listener = media.library.player.kit.core.subtitle.SubtitleListener { infos += it }
        SubtitleLoadThread(File.createTempFile("movie", ".smi").path, listener).run()
        SubtitleLoadThread(File(context.cacheDir, "none.srt").path, listener).run()
        assertEquals(listOf(SubtitleLoadThread.STATUS_FAILED, SubtitleLoadThread.STATUS_FAILED), infos.map { it.status })
        assertTrue(infos.all { it.subtitle == null && it.msg != null })
        // a loader stopped before it reports hands on nothing
        val stopped = SubtitleLoadThread(File.createTempFile("movie", ".srt").path, listener)
        stopped.interrupt()
        stopped.run()
        assertEquals(2, infos.size)
    }

    /** Decoder choice: a soft-decoder or Apollo core is taken only when the manager reports it installed. */
    @Test
    fun coreTypeFallsBackToWhatIsInstalled() {
        fun typeFor(coreType: Int, installed: Boolean): Int {
            val answer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerControl::class.java)) { _, m, _ ->
                when (m.returnType) {
                    Boolean::class.javaPrimitiveType -> installed && m.name.endsWith("Installed")
                    Int::class.javaPrimitiveType -> 0
                    else -> null
                }
            } as PlayerControl
            return MediaPlayerCore(context).apply { setMediaPlayerCallback(answer); create(coreType, -1, false, true) }.playerType
        }
        assertEquals(1008, typeFor(1008, true))
        assertEquals(1004, typeFor(1008, false))
        assertEquals(1003, typeFor(1003, true))
        assertEquals(1001, typeFor(1003, false))
        assertEquals(1004, typeFor(1000, false))
        assertEquals(1001, typeFor(1234, true))
    }
}
