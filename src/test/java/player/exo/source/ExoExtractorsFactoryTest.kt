package player.exo.source

import android.net.Uri
import app.player.controller.RepeatOnePlayerRule
import app.player.qt.QtMediaPlayer
import com.elvino.transfer.media.openPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorOutput
import com.google.android.exoplayer2.extractor.PositionHolder
import com.google.android.exoplayer2.extractor.SeekMap
import com.google.android.exoplayer2.extractor.TrackOutput
import com.google.android.exoplayer2.source.BundledExtractorsAdapter
import com.google.android.exoplayer2.upstream.DataReader
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.ParsableByteArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * .wmv (ASF) and .avi files are read by the extractors that ExoMediaPlayer's sources use: an AVI
 * plays in the app's player; each file is read the way the player's loader drives the extractors
 * (sniff, read, a seek answered by reopening the file there).
 */
@RunWith(RobolectricTestRunner::class)
class ExoExtractorsFactoryTest {

    /** What an extractor hands the player for one track: its format and samples. */
    class Track : TrackOutput {
        var format: Format? = null
        val times = mutableListOf<Long>()
        val data = ByteArrayOutputStream()
        override fun format(format: Format) { this.format = format }
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int =
            ByteArray(length).let { b -> input.read(b, 0, length).also { if (it > 0) data.write(b, 0, it) } }
        override fun sampleData(buffer: ParsableByteArray, length: Int, sampleDataPart: Int) =
            ByteArray(length).let { buffer.readBytes(it, 0, length); data.write(it) }
        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            times += timeUs
        }
    }

    class Output : ExtractorOutput {
        val tracks = sortedMapOf<Int, Track>()
        var seekMap: SeekMap? = null
        override fun track(id: Int, type: Int) = tracks.getOrPut(id) { Track() }
        override fun endTracks() {}
        override fun seekMap(seekMap: SeekMap) { this.seekMap = seekMap }
    }

    /** Reads [file] to its end through the player's extractors factory, as the loader does. */
    private fun extract(file: File): Output {
        val uri = Uri.fromFile(file)
        val adapter = BundledExtractorsAdapter(ExoExtractorsFactory())
        val out = Output()
        val position = PositionHolder()
        var source = FileDataSource()
        var result = Extractor.RESULT_SEEK
        var reads = 0
        while (result != Extractor.RESULT_END_OF_INPUT && reads++ < 1000) {
            if (result == Extractor.RESULT_SEEK) {
                source.close()
                source = FileDataSource()
                val length = source.open(DataSpec.Builder().setUri(uri).setPosition(position.position).build())
                adapter.init(source, uri, emptyMap(), position.position, position.position + length, out)
            }
            result = adapter.read(position)
        }
        source.close()
        return out
    }

    @get:Rule
    val player = RepeatOnePlayerRule()

    private fun ByteBuffer.guid(s: String) = apply {
        val u = UUID.fromString(s)
        putInt((u.mostSignificantBits ushr 32).toInt()).putShort((u.mostSignificantBits ushr 16).toShort())
            .putShort(u.mostSignificantBits.toShort()).order(ByteOrder.BIG_ENDIAN).putLong(u.leastSignificantBits)
            .order(ByteOrder.LITTLE_ENDIAN)
    }

    private val pcm = ByteArray(16000) { (it * 7).toByte() }

    /** One second of 8 kHz mono 16-bit PCM from [startMs] on, in 20 packets of one 800-byte media object each, 3 s preroll. */
    private fun wmv(startMs: Int = 0): File {
        val packets = 20; val packetSize = 824; val header = 30 + 104 + 96
        val b = ByteBuffer.allocate(header + 50 + packets * packetSize).order(ByteOrder.LITTLE_ENDIAN)
        b.guid("75B22630-668E-11CF-A6D9-00AA0062CE6C").putLong(header.toLong()).putInt(2).put(1).put(2)
        b.guid("8CABDCA1-A947-11CF-8EE4-00C00C205365").putLong(104).put(ByteArray(16)).putLong(b.capacity().toLong())
            .putLong(0).putLong(packets.toLong()).putLong((startMs + 4000) * 10_000L).putLong(10_000_000).putLong(3000)
            .putInt(2).putInt(packetSize).putInt(packetSize).putInt(128_000)
        b.guid("B7DC0791-A9B7-11CF-8EE6-00C00C205365").putLong(96).guid("F8699E40-5B4D-11CF-A8FD-00805F5C442B")
            .put(ByteArray(16)).putLong(0).putInt(18).putInt(0).putShort(1).putInt(0)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).putShort(0)
        b.guid("75B22636-668E-11CF-A6D9-00AA0062CE6C").putLong(50L + packets * packetSize).put(ByteArray(16))
            .putLong(packets.toLong()).put(1).put(1)
        for (i in 0 until packets) {
            b.put(0x08).put(0x5D).put(0).putInt(3000 + startMs + i * 50).putShort(50)
            b.put(0x81.toByte()).put(i.toByte()).putInt(0).put(8).putInt(800).putInt(3000 + startMs + i * 50)
            b.put(pcm, i * 800, 800)
        }
        return File.createTempFile("clip", ".wmv").apply { writeBytes(b.array()) }
    }

    @Test
    fun aWmvFileIsReadThroughThePlayersExtractors() {
        val out = extract(wmv())

        val audio = out.tracks.values.single()
        assertEquals("audio/pcm_s16le", audio.format!!.sampleMimeType)
        assertEquals(8000, audio.format!!.sampleRate)
        assertEquals(1_000_000L, out.seekMap!!.durationUs)
        assertEquals((0 until 20).map { it * 50_000L }, audio.times)
        assertArrayEquals(pcm, audio.data.toByteArray())
    }

    @Test
    fun wmvSampleTimesPastThirtySixMinutesStayWhole() {
        val audio = extract(wmv(startMs = 2_200_000)).tracks.values.single()
        assertEquals((0 until 20).map { 2_200_000_000L + it * 50_000L }, audio.times)
    }

    @Test
    fun aWmvWithMp3SoundDeclaresMpegAudio() {
        val file = File.createTempFile("mp3", ".wmv").apply {
            ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=0.5", "-c:a", "libmp3lame", path)
                .start().waitFor()
        }
        assertEquals(MimeTypes.AUDIO_MPEG, extract(file).tracks.values.single().format!!.sampleMimeType)
    }

    @Test(timeout = 20_000)
    fun aWmvHeaderChildOfSizeZeroEndsTheRead() {
        // The header's one child, an object the header does not know, declares size 0; an empty data object follows
        val b = ByteBuffer.allocate(54 + 50).order(ByteOrder.LITTLE_ENDIAN)
        b.guid("75B22630-668E-11CF-A6D9-00AA0062CE6C").putLong(54).putInt(1).put(1).put(2)
        b.guid("D6E229D1-35DA-11D1-9034-00A0C90349BE").putLong(0)
        b.guid("75B22636-668E-11CF-A6D9-00AA0062CE6C").putLong(50).put(ByteArray(16)).putLong(0).put(1).put(1)
        val out = extract(File.createTempFile("corrupt", ".wmv").apply { writeBytes(b.array()) })
        assertTrue(out.tracks.isEmpty())
    }

    /** An AVI of [frames] 100 ms MJPG frames (every other one a key frame), each followed by 100 ms of 8 kHz mono PCM. */
    class Avi(frames: Int) {
        val frameSize = 64; val audioSize = 1600
        val pcm = ByteArray(frames * audioSize) { (it * 7).toByte() }
        val video = ByteArrayOutputStream()
        val offsets = IntArray(frames)
        var moviOffset = 0
        val file: File

        init {
            val movi = 4 + frames * (8 + frameSize + 8 + audioSize)
            val hdrl = 4 + 64 + (8 + 116) + (8 + 92)
            val b = ByteBuffer.allocate(12 + 8 + hdrl + 8 + movi + 8 + frames * 32).order(ByteOrder.LITTLE_ENDIAN)
            b.tag("RIFF").putInt(b.capacity() - 8).tag("AVI ").tag("LIST").putInt(hdrl).tag("hdrl")
            b.tag("avih").putInt(56).putInt(100_000).putInt(0).putInt(0).putInt(0x10).putInt(frames).putInt(0).putInt(2)
                .putInt(0).putInt(32).putInt(24).put(ByteArray(16))
            b.tag("LIST").putInt(116).tag("strl").tag("strh").putInt(56).tag("vids").tag("MJPG").putInt(0).putInt(0).putInt(0)
                .putInt(1).putInt(10).putInt(0).putInt(frames).put(ByteArray(20))
                .tag("strf").putInt(40).putInt(40).putInt(32).putInt(24).putShort(1).putShort(24).put(ByteArray(24))
            b.tag("LIST").putInt(92).tag("strl").tag("strh").putInt(56).tag("auds").putInt(0).putInt(0).putInt(0).putInt(0)
                .putInt(1).putInt(8000).putInt(0).putInt(frames * audioSize / 2).put(ByteArray(20))
                .tag("strf").putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            b.tag("LIST").putInt(movi)
            moviOffset = b.position()
            b.tag("movi")
            for (i in 0 until frames) {
                offsets[i] = b.position() - moviOffset
                val frame = ByteArray(frameSize) { (i * 31 + it).toByte() }.also { video.write(it) }
                b.tag("00dc").putInt(frameSize).put(frame).tag("01wb").putInt(audioSize).put(pcm, i * audioSize, audioSize)
            }
            b.tag("idx1").putInt(frames * 32)
            for (i in 0 until frames) {
                b.tag("00dc").putInt(if (i % 2 == 0) 0x10 else 0).putInt(offsets[i]).putInt(frameSize)
                b.tag("01wb").putInt(0).putInt(offsets[i] + 8 + frameSize).putInt(audioSize)
            }
            file = File.createTempFile("clip", ".avi").apply { writeBytes(b.array()) }
        }
    }

    @Test
    fun anAviPlaysInTheAppsPlayer() {
        val (_, presenter) = openPlayer(Avi(300).file)
        val engine = (presenter.playerWrapper.playerManager.playerCore.player as QtMediaPlayer).player as ExoMediaPlayer
        assertEquals(30_000L, engine.exoPlayer.duration)
        assertTrue(presenter.isPlaying)
    }

    @Test
    fun anAviIsReadWithItsIndex() {
        val avi = Avi(10)
        val out = extract(avi.file)

        val (frames, audio) = out.tracks.values.toList()
        assertEquals("video/mjpg", frames.format!!.sampleMimeType)
        assertEquals(32, frames.format!!.width)
        assertEquals((1..10).map { it * 100_000L }, frames.times)
        assertArrayEquals(avi.video.toByteArray(), frames.data.toByteArray())
        assertEquals("audio/raw", audio.format!!.sampleMimeType)
        assertArrayEquals(avi.pcm, audio.data.toByteArray())
        // Seek points come from the file's index
        assertEquals(1_000_000L, out.seekMap!!.durationUs)
        val seek = out.seekMap!!.getSeekPoints(250_000).first
        assertEquals(200_000L, seek.timeUs)
        assertEquals((avi.moviOffset + avi.offsets[2]).toLong(), seek.position)
    }

    @Test
    fun aSeekBetweenKeyFramesKeepsTheFramesTimes() {
        val avi = Avi(10)
        val uri = Uri.fromFile(avi.file)
        val adapter = BundledExtractorsAdapter(ExoExtractorsFactory())
        val out = Output()
        val position = PositionHolder()
        var source = FileDataSource()
        fun open(at: Long) {
            source.close()
            source = FileDataSource()
            val length = source.open(DataSpec.Builder().setUri(uri).setPosition(at).build())
            adapter.init(source, uri, emptyMap(), at, at + length, out)
        }
        fun readToEnd() {
            var result = Extractor.RESULT_CONTINUE
            var reads = 0
            while (result != Extractor.RESULT_END_OF_INPUT && reads++ < 1000) {
                if (result == Extractor.RESULT_SEEK) open(position.position)
                result = adapter.read(position)
            }
        }
        open(0)
        readToEnd()
        // The player seeks to 350 ms as ProgressiveMediaPeriod does: the load starts again at the
        // seek point and the extractor is told the time; reading goes back to key frame 2
        val frames = out.tracks.values.first()
        frames.times.clear()
        val at = out.seekMap!!.getSeekPoints(350_000).first.position
        open(at)
        adapter.seek(at, 350_000)
        readToEnd()
        source.close()
        assertEquals((3..10).map { it * 100_000L }, frames.times)
    }
}

private fun ByteBuffer.tag(s: String): ByteBuffer = put(s.toByteArray())
