/*
 * Runs request/response exchanges with a peer over TCP, keeping one SocketConnection per
 * UserProfile on port 40982. sendRequest hands each request to a pooled worker, which calls
 * sendRequestInner; that method opens the connection lazily, and replaceSocket installs it and
 * replays requests queued for that peer. Requests go out as a 4-byte big-endian task id, a 4-byte
 * length and the UTF-8 text. Replies come back as a 4-byte code, a 4-byte length and the payload,
 * which reach the caller through ResponseCallback. Each SocketConnection runs its own heartbeat
 * timer. clear interrupts running workers and drops the queue, and createRemoteSocket separately
 * opens a file connection on port 40981.
 */
package app.transfer.receive2

import android.os.SystemClock
import app.activation.state.Logger2
import app.common.StatisticsReporter
import app.data.dao.FileSocketManager
import app.net.packet.PingTester
import app.transfer.TransferController
import app.share.core.transfer.analytics.AnalyticsConfig
import app.transfer.stats.TransferStats
import app.transfer.user.UserProfile
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NoRouteToHostException
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A singleton whose pool, worker list and pending queue are shared by every caller thread, so each
 * list is only touched while holding its own monitor.
 */
object TcpTransferManager {

    /**
     * One live connection to a peer: it frames requests, reads the matching reply on the same
     * socket, and closes itself when a heartbeat round trip fails.
     */
    class SocketConnection(
        var userProfile: UserProfile?,
        var socket: Socket,
    ) : Closeable {

        /**
         * Cancelled by both disconnect and close so no heartbeat fires on a closed socket.
         */
        private var heartbeatTimer: Timer? = null

        /**
         * elapsedRealtime in ms of the last fully read field or payload. It starts at 0, so the
         * first check sends a heartbeat at once unless the device booted less than 10 s ago.
         */
        var lastActivityTime = 0L

        init {
            heartbeatTimer = Timer()
            socket.tcpNoDelay = true
            socket.keepAlive = true
            // Reads block for at most 15 s, then throw SocketTimeoutException, which the heartbeat
            // and sendRequestInner treat as a failure.
            socket.soTimeout = 15000
            // Fires immediately and then every 1000 ms on the timer's own thread.
            heartbeatTimer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    checkHeartbeat()
                }
            }, 0, 1000)
        }

        fun isDisconnected(): Boolean {
            // isConnected stays true after close, so isClosed is needed to notice a socket closed
            // locally.
            return !socket.isConnected || socket.isClosed
        }

        @Synchronized
        fun disconnect() {
            try {
                // The timer is cancelled first so no heartbeat can run while or after the socket
                // closes.
                heartbeatTimer?.cancel()
                val sendChannel = Channels.newChannel(socket.getOutputStream())
                val byteBuffer = ByteBuffer.allocate(4)
                // Sends a bare zero int before closing. If that write fails, the catch still
                // closes the socket.
                byteBuffer.putInt(0)
                byteBuffer.flip()
                sendChannel.write(byteBuffer)
                socket.close()
            } catch (ex: Exception) {
                socket.close()
                ex.printStackTrace()
            }
        }

        /**
         * Synchronized so heartbeat and caller requests never interleave frames; the lock is held
         * for the whole write and reply read, so one slow reply delays every other request on this
         * connection.
         */
        @Synchronized
        fun sendRequest(taskId: Int, data: String): Pair<Int, ByteArray> {
            Logger2.log("TcpTransferManager", "sendSocket = $socket")
            TransferStats.startRequest(false, taskId.toString())
            val responseChannel = Channels.newChannel(socket.getInputStream())
            val sendChannel = Channels.newChannel(socket.getOutputStream())

            val dataBytes = data.toByteArray()
            // Example: taskId 7, data "ab" gives a 10-byte big-endian buffer: 00 00 00 07, 00 00
            // 00 02, then the two text bytes.
            val buffer = ByteBuffer.allocate(dataBytes.size + 8)
            buffer.putInt(taskId)
            buffer.putInt(dataBytes.size)
            buffer.put(dataBytes)
            // flip sets the limit to the 10 written bytes and the position to 0, so write sends
            // from the start.
            buffer.flip()
            sendChannel.write(buffer)
            Logger2.log("TcpTransferManager", "sendRequestInner write taskId = $taskId")
            // The code and the length are each read in full before the payload, and the payload is
            // read only up to that length, so the next frame stays unread.
            val code = readFully(responseChannel, 4).int
            val dataLong = readFully(responseChannel, 4).int
            val responseData = readPayload(responseChannel, dataLong)
            TransferStats.endRequest(false, taskId.toString())
            return Pair(code, responseData)
        }

        /**
         * A heartbeat is a normal request with task id 100002. On any failure it pings the peer,
         * reports a disconnect to TransferController if no ping succeeded or the first success has
         * the value 10000L, and then closes this connection whatever the ping showed.
         */
        fun checkHeartbeat() {
            synchronized(this) {
                // Example: last activity at 50000 ms. At 59999 the gap is 9999, so nothing is
                // sent; at 60000 a heartbeat goes out.
                if (SystemClock.elapsedRealtime() - lastActivityTime >= 10000L) {
                    try {
                        sendRequest(100002, "heartbeat")
                    } catch (ex: Exception) {
                        // Without a profile there is nothing to ping or report, and the connection
                        // is just closed.
                        userProfile?.let {
                            val ips =
                                PingTester(InetAddress.getByAddress(it.address))
                                    .ping()
                            val firstPingSuccess = ips.firstOrNull {
                                it.second !is Exception
                            }
                            if (firstPingSuccess == null || firstPingSuccess.second == 10000L) {
                                Logger2.log(
                                    "TcpTransferManager",
                                    "disconnect by heartbeat $firstPingSuccess"
                                )
                                TransferController.disconnect("heartbeat", it)
                            }
                        }
                        disconnect()
                        ex.printStackTrace()
                    }
                }
            }
        }

        /**
         * Loops until the buffer is full, so a read that returns 0 or a partial count (say 3 of 4
         * bytes) just reads again. End of stream throws ReceiveTransferException. A null channel
         * skips the loop and throws NullPointerException.
         */
        private fun readFully(channel: ReadableByteChannel?, size: Int): ByteBuffer {
            val byteBuffer = ByteBuffer.allocate(size)
            while (channel != null) {
                val result = channel.read(byteBuffer)
                if (result == -1) {
                    throw ReceiveTransferException()
                }
                if (!byteBuffer.hasRemaining()) {
                    // Activity is only stamped once a whole field has arrived.
                    lastActivityTime = SystemClock.elapsedRealtime()
                    byteBuffer.flip()
                    return byteBuffer
                }
            }
            throw NullPointerException()
        }

        /**
         * A negative length is rejected. A length of 0 returns an empty array without reading, but
         * still stamps activity.
         */
        private fun readPayload(channel: ReadableByteChannel, size: Int): ByteArray {
            if (size < 0) {
                throw ReceiveTransferException()
            }
            // The chunk holds at most 8192 bytes. Example: 20000 bytes are read as 8192, 8192 and
            // then 3616 when each read fills its limit.
            val chunkSize = minOf(size, 8192)
            val output = ByteArrayOutputStream(chunkSize)
            val chunk = ByteBuffer.allocate(chunkSize)
            var remaining = size
            while (remaining > 0) {
                chunk.clear()
                // Capping the limit at the bytes still owed keeps the read from consuming the
                // start of the next frame.
                chunk.limit(minOf(remaining, chunk.capacity()))
                val result = channel.read(chunk)
                if (result == -1) {
                    throw ReceiveTransferException()
                }
                // A zero-byte read writes nothing and loops.
                if (result > 0) {
                    output.write(chunk.array(), 0, result)
                    remaining -= result
                }
            }
            lastActivityTime = SystemClock.elapsedRealtime()
            return output.toByteArray()
        }

        /**
         * Unlike disconnect, this closes without sending the zero int.
         */
        override fun close() {
            socket.close()
            heartbeatTimer?.cancel()
        }
    }

    /**
     * Creates threads as needed and reuses idle ones, so requests run in parallel across
     * connections.
     */
    private val threadPool = Executors.newCachedThreadPool()
    /**
     * Workers running a request right now, tracked so clear can interrupt them.
     */
    private val pendingThreads = mutableListOf<Thread>()
    /**
     * Requests whose retry also failed with code 1, held until replaceSocket installs a new
     * connection for the same profile id.
     */
    private val pendingRequests = mutableListOf<PendingRequest>()

    /**
     * Returns the peer's code and payload, or (3, null) for NoRouteToHostException and (1, null)
     * for any other failure. A null profile with no connection reaches userProfile!!, and the
     * resulting NullPointerException lands in the last catch as (1, null).
     */
    private fun sendRequestInner(
        userProfile: UserProfile?,
        taskId: Int,
        data: String
    ): Pair<Int, ByteArray?> {
        var curConnection = userProfile?.socket
        var requestStartTime = System.currentTimeMillis()
        try {
            if (curConnection == null || curConnection.isDisconnected()) {
                // The check is repeated under the profile lock so two threads that both saw a dead
                // connection open only one socket.
                synchronized(userProfile!!) {
                    curConnection = userProfile.socket
                    if (curConnection == null || curConnection!!.isDisconnected()) {
                        val socket = Socket()
                        requestStartTime = System.currentTimeMillis()
                        TransferStats.startConnect(false, taskId.toString())
                        Logger2.log("TcpTransferManager", "before socket connect")
                        socket.connect(
                            InetSocketAddress(
                                Inet4Address.getByAddress(userProfile.address), 40982
                            )
                        )
                        TransferStats.endConnect(
                            false,
                            taskId.toString(),
                            System.currentTimeMillis() - requestStartTime
                        )
                        // replaceSocket runs while this thread still holds the profile lock;
                        // Kotlin monitors are reentrant, so its own synchronized(userProfile) does
                        // not block.
                        SocketConnection(userProfile, socket).also {
                            curConnection = it
                            replaceSocket(userProfile, it)
                        }
                    }
                }
            }
            return curConnection!!.sendRequest(taskId, data)
        } catch (ex: NoRouteToHostException) {
            Logger2.log("TcpTransferManager", "sendRequestInner NoRouteToHostException")
            ex.printStackTrace()
            // Closing makes isDisconnected true, so the next request reconnects.
            curConnection?.close()
            // Only this branch passes true as the first argument to failConnect.
            TransferStats.failConnect(
                true,
                taskId.toString(),
                ex.message ?: ex::class.java.simpleName,
                System.currentTimeMillis() - requestStartTime
            )
            return Pair(3, null)
        } catch (ex: SocketException) {
            Logger2.log("TcpTransferManager", "sendRequestInner SocketException")
            ex.printStackTrace()
            curConnection?.close()
            TransferStats.failConnect(
                false,
                taskId.toString(),
                ex.message ?: ex::class.java.simpleName,
                System.currentTimeMillis() - requestStartTime
            )
            return Pair(1, null)
        } catch (ex: SocketTimeoutException) {
            Logger2.log("TcpTransferManager", "sendRequestInner SocketTimeoutException")
            ex.printStackTrace()
            curConnection?.close()
            TransferStats.failConnect(
                false,
                taskId.toString(),
                ex.message ?: ex::class.java.simpleName,
                System.currentTimeMillis() - requestStartTime
            )
            return Pair(1, null)
        } catch (ex: IOException) {
            Logger2.log("TcpTransferManager", "sendRequestInner IOException")
            ex.printStackTrace()
            curConnection?.close()
            TransferStats.failConnect(
                false,
                taskId.toString(),
                ex.message ?: ex::class.java.simpleName,
                System.currentTimeMillis() - requestStartTime
            )
            return Pair(1, null)
        } catch (ex: ReceiveTransferException) {
            Logger2.log("TcpTransferManager", "sendRequestInner SocketCloseException")
            ex.printStackTrace()
            curConnection?.close()
            TransferStats.failConnect(
                false,
                taskId.toString(),
                ex.message ?: ReceiveTransferException::class.java.simpleName,
                System.currentTimeMillis() - requestStartTime
            )
            return Pair(1, null)
        } catch (ex: Exception) {
            Logger2.log("TcpTransferManager", "sendRequestInner exception")
            ex.printStackTrace()
            curConnection?.close()
            TransferStats.failConnect(
                false,
                taskId.toString(),
                ex.message ?: ex::class.java.simpleName,
                System.currentTimeMillis() - requestStartTime
            )
            return Pair(1, null)
        }
    }

    /**
     * A request saved for replay, with the same arguments sendRequest takes.
     */
    class PendingRequest(
        val profile: UserProfile,
        val taskId: Int,
        val data: String,
        val callback: ResponseCallback?,
    )

    /**
     * Runs on the IO dispatcher and returns at once. Connect failures are only printed, and
     * fileConnection keeps its old value.
     */
    fun createRemoteSocket(userProfile: UserProfile) {
        GlobalScope.launch(Dispatchers.IO) {
            // Skip when the file connection to this user is still open
            val connection = userProfile.fileConnection
            if (connection != null && connection.socket.isConnected && !connection.socket.isClosed) {
                return@launch
            }
            try {
                val socket = Socket()
                socket.reuseAddress = true
                // The send buffer is set to the size of the receive buffer.
                socket.sendBufferSize = socket.receiveBufferSize
                socket.tcpNoDelay = true
                // bind(null) takes an ephemeral local port before connecting.
                socket.bind(null)
                socket.soTimeout = 15000
                Logger2.log("TcpTransferManager", "before socket connect")
                socket.connect(
                    InetSocketAddress(
                        Inet4Address.getByAddress(userProfile.address), 40981
                    )
                )
                userProfile.fileConnection = FileSocketManager.handleAcceptedSocket(socket)
                Logger2.log("TcpTransferManager", "after socket connect")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Installs csSocket after disconnecting any old connection, then resends every queued request
     * for the same id through sendRequest, which queues new pool work. The entries are then
     * removed.
     */
    fun replaceSocket(userProfile: UserProfile, csSocket: SocketConnection) {
        synchronized(userProfile) {
            userProfile.socket?.disconnect()
            userProfile.socket = csSocket
            synchronized(pendingRequests) {
                pendingRequests.filter {
                    it.profile.id == userProfile.id
                }.forEach {
                    sendRequest(it.profile, it.taskId, it.data, it.callback)
                }
                pendingRequests.removeAll {
                    it.profile.id == userProfile.id
                }
            }
        }
    }

    /**
     * Returns at once; the result arrives later on a pool thread through callback, if one is
     * given.
     */
    fun sendRequest(
        userProfile: UserProfile,
        taskId: Int,
        data: String,
        callback: ResponseCallback? = null
    ) {
        Logger2.log("TcpTransferManager", "sendRequest taskId = $taskId, data=${data.length}")
        val thread = Thread {
            val firstTry = sendRequestInner(userProfile, taskId, data)
            // Code 1 means a generic failure, so the peer is pinged before deciding whether to
            // retry.
            if (firstTry.first == 1) {

                // check if can ping then connect
                val ips = PingTester(InetAddress.getByAddress(userProfile.address))
                    .ping()
                val firstPingSuccess = ips.firstOrNull {
                    it.second !is Exception
                }
                Logger2.debug("TcpTransferManager", "ping test result = $firstPingSuccess")
                // Task ids -2 and 1001 never trigger a disconnect here, even when every ping
                // fails.
                if (taskId != -2 && taskId != 1001 && firstPingSuccess == null) {
                    val eventParams = linkedMapOf<String, String>().apply {
                        this["orderid"] = AnalyticsConfig.orderId
                        this["source_path"] = AnalyticsConfig.sourcePath.toString()
                    }
                    StatisticsReporter
                        .sendEvent("action_ping_exception", eventParams)
                    TransferController.disconnect("send_task", userProfile)
                    Logger2.log(AnalyticsConfig.tag, "maybe disconnect1")
                } else {
                    // While the controller is busy the whole request is resubmitted (only when
                    // enabled). The callback below still gets the first attempt's result, and the
                    // resubmitted request reports again later.
                    if (TransferController.isBusy) {
                        if (TransferController.enabled) {
                            sendRequest(userProfile, taskId, data, callback)
                        }
                    } else {
                        val secondTry = sendRequestInner(userProfile, taskId, data)
                        // A second code-1 failure is queued for replay, yet the caller is still
                        // told about the failure now.
                        if (secondTry.first == 1) {
                            synchronized(pendingRequests) {
                                pendingRequests.add(
                                    PendingRequest(
                                        userProfile,
                                        taskId,
                                        data,
                                        callback
                                    )
                                )
                            }
                        }
                        callback?.onResponse(
                            secondTry.first,
                            secondTry.second
                        )
                        return@Thread
                    }
                }
            } else if (firstTry.first == 3) {
                TransferController.disconnect("send_task", userProfile)
                Logger2.log(AnalyticsConfig.tag, "maybe disconnect1")
            }
            callback?.onResponse(
                firstTry.first,
                firstTry.second
            )
        }
        synchronized(pendingThreads) {
            // When the controller is disabled the request is dropped and the callback is never
            // called.
            if (TransferController.enabled) {
                threadPool.execute {
                    // The pool thread is registered so clear can interrupt it mid-request.
                    val worker = Thread.currentThread()
                    synchronized(pendingThreads) {
                        pendingThreads.add(worker)
                    }
                    try {
                        thread.run()
                    } finally {
                        synchronized(pendingThreads) {
                            pendingThreads.remove(worker)
                            // Clears any interrupt from clear before the pooled thread is reused.
                            Thread.interrupted()
                        }
                    }
                }
            }
        }
    }

    /**
     * Interrupts in-flight workers and forgets queued replays. Connections stored on profiles are
     * left open.
     */
    fun clear() {
        synchronized(pendingThreads) {
            pendingThreads.forEach {
                it.interrupt()
            }
            pendingThreads.clear()
        }
        synchronized(pendingRequests) {
            pendingRequests.clear()
        }
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface ResponseCallback {
        fun onResponse(code: Int, data: ByteArray?)
    }

}
