package app.ble.transfer

import java.nio.ByteBuffer

/**
 * A message that arrives over BLE in several writes: its declared length (-1 until a header came)
 * and the buffer that collects it.
 */
class ChunkState {
    var length: Int = -1
    var buffer: ByteBuffer? = null
}
