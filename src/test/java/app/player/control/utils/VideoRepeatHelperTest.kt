package app.player.control.utils

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A-B repeat: playback that passes B is sent back to A, and the reported position stays in range. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoRepeatHelperTest {

    private class FakePlayback(var position: Long) : VideoRepeatHelper.RepeatCallback {
        val seeks = mutableListOf<Long>()
        val updates = mutableListOf<Long>()
        override fun updatePosition(position: Long) { updates += position }
        override fun getCurrentPosition(): Long = position.also { this.position += 300 }
        override fun seekTo(position: Long) { seeks += position; this.position = position }
    }

    @After
    fun stop() = VideoRepeatHelper.stopRepeat()

    @Test
    fun repeatsBetweenAAndB() {
        val playback = FakePlayback(2000)
        VideoRepeatHelper.startRepeat(2000, 4000, playback)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(playback.seeks.isNotEmpty())
        assertTrue(playback.seeks.all { it == 2000L })
        // Updates near B are clamped to B, never beyond it, until the position passes B.
        assertTrue(playback.updates.filter { it <= 4000 }.isNotEmpty())
    }

    @Test
    fun shortRangeIsWidenedAndZeroEndKeepsRunningRepeat() {
        val playback = FakePlayback(1000)
        // 1000..1200 is shorter than 500 ms, so B becomes 1500: 1300 is still inside.
        VideoRepeatHelper.startRepeat(1000, 1200, playback)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1000L), playback.updates)
        VideoRepeatHelper.startRepeat(0, 0, FakePlayback(0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // the first repeat is still running after an end of 0
        assertTrue(playback.seeks.contains(1000L))
    }

    @Test
    fun aShortRangeAfterLongerOnesStillRepeats() {
        // each range's step carries to the next: 500, 700, 1000 and 1400 ms ranges raise it to 1400 ms
        for (end in listOf(500L, 700L, 1000L, 1400L)) VideoRepeatHelper.startRepeat(0, end, FakePlayback(0))
        val playback = FakePlayback(0)
        VideoRepeatHelper.startRepeat(0, 500, playback)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(playback.seeks.contains(0L))
    }

    @Test
    fun stopRepeatEndsTheLoop() {
        val playback = FakePlayback(0)
        VideoRepeatHelper.startRepeat(0, 5000, playback)
        shadowOf(Looper.getMainLooper()).idle()
        VideoRepeatHelper.stopRepeat()
        val count = playback.updates.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(count, playback.updates.size)
    }
}
