package player.exo.source

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** An EBML element: id, size as an 8-byte vint, payload. */
private fun el(id: Long, vararg parts: ByteArray): ByteArray {
    val body = parts.fold(ByteArray(0)) { a, b -> a + b }
    val idBytes = ByteBuffer.allocate(8).putLong(id).array().dropWhile { it == 0.toByte() }.toByteArray()
    val size = ByteBuffer.allocate(8).putLong(body.size.toLong()).array().also { it[0] = 1 }
    return idBytes + size + body
}

private fun uint(id: Long, value: Int) = el(id, ByteBuffer.allocate(4).putInt(value).array())
private fun text(id: Long, value: String) = el(id, value.toByteArray())

/**
 * A Matroska file in [dir] with two 16-bit mono PCM tracks, English (1) and French (2), of [halfSeconds] half seconds
 * (at most 65); with [subtitles], also two empty SubRip tracks, English (3) and French (4, flagged default and forced).
 */
fun twoLanguageMkv(dir: File, halfSeconds: Int = 1, subtitles: Boolean = false): File {
    val rate = 8000
    fun track(number: Int, language: String) = el(0xAE,
        uint(0xD7, number), uint(0x73C5, number), uint(0x83, 2), text(0x86, "A_PCM/INT/LIT"),
        text(0x22B59C, language),
        el(0xE1, el(0xB5, ByteBuffer.allocate(8).putDouble(rate.toDouble()).array()), uint(0x9F, 1), uint(0x6264, 16)))
    fun subtitle(number: Int, language: String, flag: Int) = el(0xAE,
        uint(0xD7, number), uint(0x73C5, number), uint(0x83, 0x11), text(0x86, "S_TEXT/UTF8"), text(0x22B59C, language),
        uint(0x88, flag), uint(0x55AA, flag))
    fun block(number: Int, half: Int): ByteArray {
        val pcm = ByteBuffer.allocate(rate).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until rate / 2) pcm.putShort((Math.sin(i * 0.1 * number) * 8000).toInt().toShort())
        val time = half * 500
        return el(0xA3, byteArrayOf((0x80 or number).toByte(), (time shr 8).toByte(), time.toByte(), 0x80.toByte()), pcm.array())
    }
    val header = el(0x1A45DFA3, uint(0x4286, 1), uint(0x42F7, 1), uint(0x42F2, 4), uint(0x42F3, 8),
        text(0x4282, "matroska"), uint(0x4287, 4), uint(0x4285, 2))
    val segment = el(0x18538067,
        el(0x1549A966, uint(0x2AD7B1, 1_000_000)),
        el(0x1654AE6B, track(1, "eng"), track(2, "fra"), *(if (subtitles) arrayOf(subtitle(3, "eng", 0), subtitle(4, "fra", 1)) else arrayOf<ByteArray>())),
        el(0x1F43B675, uint(0xE7, 0), *(0 until halfSeconds).flatMap { listOf(block(1, it), block(2, it)) }.toTypedArray()))
    return File(dir, "two.mkv").apply { writeBytes(header + segment) }
}
