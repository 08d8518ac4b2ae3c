package app.player

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** What the player tests share: a clip to play and ways to let the main looper run. */

/** A 16-bit mono 8 kHz tone of the given length as a WAV file. */
fun wav(seconds: Double = 2.0): File {
    val samples = (8000 * seconds).toInt()
    val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(samples * 2)
    for (i in 0 until samples) b.putShort((Math.sin(i * 0.3) * 8000).toInt().toShort())
    return File.createTempFile("tone", ".wav").apply { writeBytes(b.array()) }
}

/**
 * A video of the given length with no sound: the host plays sound at once, a picture at the pace of its clock, so
 * its position moves as the test's clock does.
 */
fun silentVideo(seconds: Int = 40): File = File.createTempFile("video", ".mp4").apply {
    ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
        "-t", "$seconds", "-pix_fmt", "yuv420p", path).start().waitFor()
}

/** Idles the main looper 10 ms at a time until done, for at most a minute of wall-clock time (a busy machine is slow). */
fun runUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/**
 * Like runUntil, but runs the main looper's tasks one at a time, so that a state that the next
 * queued task leaves (the engine plays a short clip faster than real time) is still seen.
 */
fun stepUntil(done: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + 60_000
    while (!done() && System.currentTimeMillis() < end) {
        if (!looper.isIdle) looper.runOneTask() else {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }
}
