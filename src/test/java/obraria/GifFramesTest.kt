package obraria

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import app.player.silentVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The PNG frames of a clip become an animated GIF, driven the way GifConverter drives its encoder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GifFramesTest {

    private fun frame(width: Int, height: Int, color: (Int, Int) -> Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (y in 0 until height) for (x in 0 until width) bitmap.setPixel(x, y, color(x, y))
        return bitmap
    }

    private fun gradient(x: Int, y: Int) = Color.rgb(x * 255 / 119, y * 255 / 89, 128)

    @Test
    fun framesBecomeALoopingGif() {
        val bos = ByteArrayOutputStream()
        val encoder = Callback()
        encoder.delay = 10
        encoder.out = bos
        encoder.writeString("GIF89a")
        encoder.started = true
        // a two-colour frame, a frame with far more than 256 colours, and a smaller frame that is scaled up
        assertTrue(encoder.addFrame(frame(120, 90) { x, _ -> if (x < 60) Color.RED else Color.BLUE }))
        assertTrue(encoder.addFrame(frame(120, 90, ::gradient)))
        assertTrue(encoder.addFrame(frame(60, 45) { _, _ -> Color.GREEN }))
        bos.write(0x3b)
        assertEquals(3, encoder.frameCount)

        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(ByteArrayInputStream(bos.toByteArray()))
        assertEquals(3, reader.getNumImages(true))
        fun near(expected: Int, actual: Int, tolerance: Int) = listOf(16, 8, 0).all {
            Math.abs((expected shr it and 0xff) - (actual shr it and 0xff)) <= tolerance
        }
        val first = reader.read(0)
        assertEquals(120, first.width)
        assertTrue(near(Color.RED, first.getRGB(10, 10), 0))
        assertTrue(near(Color.BLUE, first.getRGB(100, 80), 0))
        val second = reader.read(1)
        for ((x, y) in listOf(0 to 0, 119 to 89, 37 to 61, 90 to 12)) {
            assertTrue("pixel $x,$y", near(gradient(x, y), second.getRGB(x, y), 24))
        }
        val third = reader.read(2)
        assertEquals(90, third.height)
        assertTrue(near(Color.GREEN, third.getRGB(119, 89), 0))
        val delay = reader.getImageMetadata(1).getAsTree("javax_imageio_gif_image_1.0").childNodes
            .let { nodes -> (0 until nodes.length).map { nodes.item(it) } }
            .first { it.nodeName == "GraphicControlExtension" }.attributes.getNamedItem("delayTime").nodeValue
        assertEquals("10", delay)
    }

    /** Makes a GIF of the first [seconds] of [video] (32x24) through GifConverter's frame path. */
    private fun convert(video: File, seconds: Int): ConvertResult =
        GifConverter(object : player.core.logging.LogSink {}, null).convertGif(RuntimeEnvironment.getApplication(),
            video.path, File(video.parentFile, video.nameWithoutExtension + ".gif").path, 0, seconds, 32, 24, 0)

    @Test
    fun aVideoWhoseDownloadStoppedHalfWayGivesAFailedGif() {
        val whole = silentVideo(2)
        val half = File.createTempFile("half", ".mp4").apply { writeBytes(whole.readBytes().copyOf(whole.length().toInt() / 2)) }
        assertNotEquals(1, convert(half, 1).status)
    }

    @Test
    fun theGifShowsTheClipsFramesInTheOrderTheyPlay() {
        // a clip that grows brighter frame by frame
        val video = File.createTempFile("fade", ".mp4").apply {
            ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=black:s=32x24:r=10:d=2,geq=lum='N*10':cb=128:cr=128",
                "-pix_fmt", "yuv420p", path).start().waitFor()
        }
        assertEquals(1, convert(video, 2).status)

        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(File(video.parentFile, video.nameWithoutExtension + ".gif"))
        val levels = (0 until reader.getNumImages(true)).map { reader.read(it).getRGB(16, 12) shr 8 and 0xff }
        assertTrue(levels.toString(), levels.size > 10)
        assertEquals(levels.sorted(), levels)
    }
}
