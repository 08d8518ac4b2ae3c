package app.player.qt

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.player.runUntil
import app.player.wav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import player.core.PlayerStateCallback
import java.io.File
import java.lang.reflect.Proxy

/** Play a local audio file: QtMediaPlayer opens it through PlayerStrategy's ExoMediaPlayer and reports each step. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QtMediaPlayerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /** The host's callback: records every call and answers state 3 (playing wanted), as the player screen does. */
    private val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerStateCallback::class.java)) { _, m, args ->
        calls += m.name to (args?.toList() ?: emptyList())
        when (m.returnType) {
            Int::class.javaPrimitiveType -> if (m.name == "getCurrState") 3 else 0
            Boolean::class.javaPrimitiveType -> m.name == "isQtEnabled"
            else -> null
        }
    } as PlayerStateCallback

    private fun player(type: Int) = QtMediaPlayer(context).apply {
        handler = Handler(Looper.getMainLooper())
        decodeMode = -1
        playerFactory = PlayerStrategy(context, this).also { it.playerType = type }
        callback = this@QtMediaPlayerTest.callback
    }

    private fun runUntil(name: String): Unit = app.player.runUntil { calls.any { it.first == name } }

    private fun names() = calls.map { it.first }

    @Test
    fun playsLocalWavToTheEnd() {
        val qt = player(1004)
        qt.setDataSource(arrayOf(wav(0.5).path))
        runUntil("onPrepared")
        assertEquals(listOf<Any?>(1004), calls.first { it.first == "onPlayerCreated" }.second)
        assertTrue(names().toString(), names().indexOf("onPrepareStarted") < names().indexOf("onPrepared"))
        assertTrue(calls.toString(), qt.prepared)
        assertEquals(500.0, qt.getDuration().toDouble(), 50.0)
        runUntil("onCompletion")
        assertTrue(names().contains("onCompletion"))
        assertTrue(qt.getCurrentPosition() >= 400)
        assertFalse(names().contains("onError"))
        qt.close()
    }

    @Test
    fun seekBeforePrepareIsDeferredAndReportedToOnPrepared() {
        val qt = player(1004)
        assertFalse(qt.seekTo(300))
        qt.setDataSource(arrayOf(wav(0.5).path))
        runUntil("onPrepared")
        assertEquals(listOf<Any?>(300), calls.first { it.first == "onPrepared" }.second)
        assertTrue(qt.getCurrentPosition() >= 300)
        qt.close()
    }

    @Test
    fun missingFileReachesTheErrorCallback() {
        val qt = player(1004)
        qt.setDataSource(arrayOf(File(context.cacheDir, "none.wav").path))
        runUntil("onError")
        assertTrue(names().contains("onError"))
        assertFalse(names().contains("onPrepared"))
        assertFalse(qt.prepared)
        assertEquals(0, qt.getCurrentPosition())
    }

    @Test
    fun opensNothingWithoutCallbackAndFallsBackToSystemPlayer() {
        val qt = player(1004).apply { callback = null }
        qt.setDataSource(arrayOf(wav(0.5).path))
        assertEquals(null, qt.player)
        // An unknown core type ends in the system player, and the strategy reports 1001.
        val strategy = PlayerStrategy(context, qt).also { it.playerType = 1234 }
        assertTrue(strategy.createMediaPlayer(true, false) is app.player.system.SystemMediaPlayer)
        assertEquals(1001, strategy.playerType)
    }
}
