package app.ble.transfer

import java.nio.ByteBuffer

/**
 * A message that arrives over BLE in several writes: its declared length (-1 until a header came,
 * at most [MAX_LENGTH]) and the buffer that collects it.
 */
class ChunkState {
    var length: Int = -1
    var buffer: ByteBuffer? = null

    companion object {
        /** The most a header may declare: the profile and the hotspot answer are a few hundred bytes. */
        const val MAX_LENGTH = 64 * 1024
    }
}
