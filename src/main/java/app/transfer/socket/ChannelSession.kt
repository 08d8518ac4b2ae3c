package app.transfer.socket

import app.activation.state.Logger2
import app.common.util.JsonUtils
import app.data.dao.FileSocketManager
import app.transfer.TransferController
import app.transfer.receive2.ReceiveTransferException
import com.elvino.transfer.protocol.TransferObject
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.Socket

/**
 * Serves the requests that the other side sends over one socket: frames of int32 taskId, int32
 * length and the payload, each answered with int32 code, int32 length and the payload, in order.
 * A taskId of 0 is the peer's goodbye. The file task ([TransferController.TASK_FILE]) is answered
 * with int32 code, int64 length and then the file's bytes in chunks of int32 length and bytes; an
 * empty chunk ends a file that was cancelled while it streamed. The receiver's cancel of the file
 * comes in as a request while it streams: the file ends so, and the request is served after it.
 */
class ChannelSession(val socket: Socket) : SocketThread() {

    override fun run() {
        try {
            val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
            val output = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
            while (!socket.isClosed) {
                val taskId = input.readInt()
                if (taskId == 0) {
                    break
                }
                val length = input.readInt()
                if (length < 0) {
                    throw ReceiveTransferException()
                }
                val payload = ByteArray(length)
                input.readFully(payload)
                if (taskId == TransferController.TASK_FILE) {
                    sendFile(String(payload), input, output)
                } else {
                    val response = TransferController.handleRequest(
                        taskId, String(payload), socket.inetAddress.address
                    )
                    output.writeInt(response.first)
                    output.writeInt(response.second.size)
                    output.write(response.second)
                }
                output.flush()
            }
        } catch (e: Exception) {
            // End of stream, a read timeout without heartbeat, or close() from stopThreads.
            Logger2.log(TAG, "session ends: $e")
        } finally {
            close()
        }
    }

    /** Streams the file that a receiver asks for, counting the bytes into the sent object. */
    private fun sendFile(request: String, input: DataInputStream, output: DataOutputStream) {
        val asked = JsonUtils.fromJson(request, TransferObject::class.java)
        val file = File(asked.fromPath)
        // The sender's own copy of the object, which its progress list shows.
        val local = TransferController.transferManager.getTransferObject(
            asked.fromSid, asked.toSid, asked.fromPath, asked.timestamp
        )
        if (local == null || local.state == 3 || !file.isFile) {
            output.writeInt(404)
            output.writeLong(0)
            return
        }
        val size = file.length()
        output.writeInt(200)
        output.writeLong(size)
        local.state = 1
        local.currentSize = 0
        val buffer = ByteArray(8192)
        FileInputStream(file).use { fis ->
            var sent = 0L
            while (sent < size) {
                if (local.state == 3 || input.available() > 0) {
                    output.writeInt(0)
                    return
                }
                val read = fis.read(buffer, 0, minOf(buffer.size.toLong(), size - sent).toInt())
                if (read < 0) {
                    throw ReceiveTransferException()
                }
                output.writeInt(read)
                output.write(buffer, 0, read)
                sent += read
                local.currentSize = sent
                FileSocketManager.transferListener?.invoke(local, local.timestamp.toInt(), sent, true)
            }
        }
        output.flush()
        local.state = 2
        local.finishTime = System.currentTimeMillis()
        FileSocketManager.objectListener?.invoke(local)
    }

    override fun close() {
        try {
            socket.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val TAG = "ChannelSession"
    }
}
