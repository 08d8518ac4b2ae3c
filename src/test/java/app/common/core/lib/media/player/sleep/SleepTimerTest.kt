package app.common.core.lib.media.player.sleep

import android.app.Application
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Sleep timer: the countdown reports the time left each second and ends at 0; cancel and restart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SleepTimerTest {
    private val heard = mutableListOf<Long>()
    private val listener: (Long) -> Unit = { heard += it }

    @After
    fun stop() {
        SleepTimer.removeListener(listener)
        SleepTimer.cancel()
    }

    @Test
    fun countsDownToZeroAndStops() {
        SleepTimer.addListener(listener)
        SleepTimer.start(3000)
        assertTrue(SleepTimer.isActive())
        assertEquals(3000L, SleepTimer.getTimerState().duration)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf(2000L, 1000L, 0L), heard)
        assertFalse(SleepTimer.isActive())
    }

    @Test
    fun cancelIsSilentAndRestartReplacesTheCountdown() {
        SleepTimer.addListener(listener)
        SleepTimer.start(60_000)
        SleepTimer.cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(heard.isEmpty())
        assertEquals(0L, SleepTimer.getTimerState().duration)
        SleepTimer.start(60_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        SleepTimer.start(1500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(59_000L, 500L, 0L), heard)
    }
}
