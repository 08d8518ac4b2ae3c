/*
 * A singleton runs two listening threads and one session thread per accepted connection on a
 * shared cached thread pool. It records every thread it starts in a synchronized list so that
 * stopThreads can close and interrupt them all together. startThreads launches the receive
 * listener on port 40982 and the command listener on port 40981. Sockets accepted on 40982 go
 * through handleAcceptedSocket; sockets on 40981 are matched to a known profile by remote address
 * and handed to TcpTransferManager, or closed otherwise. userProfileViewModel is lateinit, so it
 * must be set before any command connection arrives.
 */
package app.data.dao

import app.activation.state.Logger2
import app.transfer.receive2.TcpTransferManager
import app.transfer.socket.ChannelSession
import app.transfer.socket.SocketThread
import app.transfer.user.UserProfile
import com.elvino.transfer.protocol.TransferObject
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import norrator.hello.filetransfer.protocol.UserProfileViewModel

object FileSocketManager {

    /** 运行socket线程的线程池。 */
    private var threadPool: ThreadPoolExecutor = Executors.newCachedThreadPool() as ThreadPoolExecutor

    /** 自定义连接的线程。 */
    private val threads : MutableList<SocketThread> = Collections.synchronizedList(ArrayList())

    /** 序列化对象传输的回调函数。 */
    var objectListener: ((TransferObject) -> Any)? = null

    /** 文件传输的回调函数。 */
    var transferListener: ((TransferObject, Int, Long, Boolean) -> Any)? = null

    /** 应用内用户配置文件处理器。 */
    lateinit var userProfileViewModel: UserProfileViewModel

    /** 开启发送命令服务器线程和接收服务器监听线程。 */
    fun startThreads() {
        // Adding and executing under the list lock keeps stopThreads from clearing the list
        // between registering a thread and starting it.
        synchronized(threads) {
            val receiveServerThread = ReceiveServerThread()
            val sendServerThread = SendCommandServerThread()
            threads.add(receiveServerThread)
            threads.add(sendServerThread)
            threadPool.execute(receiveServerThread)
            threadPool.execute(sendServerThread)
        }
    }

    /** 停止所有socket连接，清理这些连接。 */
    fun stopThreads() {
        synchronized(threads) {
            // Closing before interrupting makes a blocking accept or read return, which a plain
            // interrupt would not do.
            threads.forEach { t ->
                t.close()
                t.interrupt()
            }
            threads.clear()
        }
        // The listeners are cleared after the list lock is released, so any callback that fires
        // afterwards sees null.
        transferListener = null
        objectListener = null
    }

    /** 向设备发送心跳。 */
    fun sendHeartbeat(userProfile: UserProfile) {
        TcpTransferManager.sendRequest(userProfile, 100002, "heartbeat", null)
    }

    /** 配置已接受的socket，并在线程池中启动对应的会话线程。 */
    fun handleAcceptedSocket(socket: Socket): ChannelSession {
        socket.tcpNoDelay = true
        socket.keepAlive = true
        // A read that waits longer than 15000 ms throws SocketTimeoutException.
        socket.soTimeout = 15000
        val channelSession = ChannelSession(socket)
        synchronized(threads) {
            threads.add(channelSession)
            threadPool.execute(channelSession)
        }
        return channelSession
    }

    /** 接收服务器监听线程，开启40982端口接收连接。 */
    class ReceiveServerThread : SocketThread() {

        /** 用来接收连接的server socket。 */
        @Volatile
        private var serverSocket: ServerSocket? = null

        @Volatile
        private var closed = false

        /** 创建监听40982端口的服务socket，并循环接受连接。 */
        override fun run() {
            serverSocket = ServerSocket()
            serverSocket!!.reuseAddress = true
            // If close ran before run created the socket, the socket is closed at once, bind then
            // throws, and run ends in the catch block.
            if (closed) serverSocket?.close()
            try {
                serverSocket?.bind(InetSocketAddress(40982))
                // The loop has no normal exit and ends only when accept or handleAcceptedSocket
                // throws, for example after close.
                while (true) {
                    val socket = serverSocket?.accept()
                    handleAcceptedSocket(socket!!)
                }
            } catch (e: Exception) {
                Logger2.log("FileSocketManager", "socket exception")
                serverSocket?.close()
                e.printStackTrace()
            }
        }

        /** 关闭服务socket。 */
        override fun close() {
            Logger2.log("FileSocketManager", "CRServerSocketThread close")
            closed = true
            serverSocket?.close()
        }
    }

    /** 发送命令服务器线程，开启40981端口用于发送命令。 */
    class SendCommandServerThread : SocketThread() {

        /** 用来发送连接命令的server socket。 */
        @Volatile
        private var serverSocket: ServerSocket? = null

        @Volatile
        private var closed = false

        /** 线程名称。 */
        private val threadName: String = "CSServerSocketThread"

        /** 创建监听40981端口的服务socket，并把接受的连接交给对应的用户。 */
        override fun run() {
            serverSocket = ServerSocket()
            serverSocket!!.reuseAddress = true
            if (closed) serverSocket?.close()
            try {
                serverSocket?.bind(InetSocketAddress(40981))
                while (true) {
                    val socket = serverSocket?.accept()
                    // The lookup key is the raw IP address bytes of the remote peer, with the port
                    // ignored.
                    val userProfile = userProfileViewModel.getByAddress(
                        (socket!!.remoteSocketAddress as InetSocketAddress).address.address
                    )
                    Logger2.log(threadName, "sendCommandSocket accept........")
                    if (userProfile != null) {
                        val acceptMessage = "sendCommandSocket accept = $socket"
                        TcpTransferManager.replaceSocket(
                            userProfile,
                            TcpTransferManager.SocketConnection(userProfile, socket)
                        )
                    } else {
                        // Connections from addresses with no matching profile are rejected by
                        // closing them.
                        socket.close()
                    }
                }
            } catch (e: Exception) {
                serverSocket?.close()
                e.printStackTrace()
            }
        }

        /** 关闭服务socket。 */
        override fun close() {
            closed = true
            serverSocket?.close()
        }
    }
}
