package app.transfer

import android.app.Application
import android.content.Context
import androidx.room.Room
import app.common.AppContext
import app.data.dao.FileSocketManager
import app.data.dao.ThumbnailRepository
import app.data.dao.TransferRecordCleaner
import app.transfer.receive2.ReceiveTransferException
import app.transfer.receive2.TcpTransferManager
import app.transfer.user.UserProfile
import com.elvino.transfer.protocol.TransferFile
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLClassLoader
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.function.Function
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import norrator.hello.filetransfer.protocol.TransferObjectDatabase
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransferProtocolTest {

    private lateinit var app: Application
    private val sender = UserProfileViewModel()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        AppContext.context = app
        val received = File(app.cacheDir, "received")
        app.getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
            .putString("save_path", received.absolutePath).commit()
        sender.fromSid = "sender-sid"
        sender.fromDid = "sender-did"
        sender.username = "Sender"
        sender.setSender(true)
    }

    @After
    fun tearDown() {
        TransferController.cancelTask("test_end")
    }

    /** Waits (real time) until [condition] holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /** A second phone: the engine's classes loaded once more, in a loader of their own. */
    private fun startReceiver(): Function<String, Any?> {
        fun root(resource: String): URL {
            val url = javaClass.classLoader!!.getResource(resource)!!.toString()
            return URL(url.removeSuffix(resource))
        }
        val roots = arrayOf(
            root("app/transfer/TransferController.class"),
            root("app/transfer/ReceiverEndpoint.class")
        )
        val loader = object : URLClassLoader(roots, javaClass.classLoader) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> =
                synchronized(getClassLoadingLock(name)) {
                    val own = listOf("app.", "com.elvino.", "norrator.", "transfer.").any { name.startsWith(it) }
                    if (own) findLoadedClass(name) ?: findClass(name) else super.loadClass(name, resolve)
                }
        }
        @Suppress("UNCHECKED_CAST")
        val endpoint = loader.loadClass("app.transfer.ReceiverEndpoint")
            .getDeclaredConstructor().newInstance() as Function<String, Any?>
        endpoint.apply("start")
        return endpoint
    }

    /** Each file the receiving phone has a row for, with the row's state. */
    @Suppress("UNCHECKED_CAST")
    private fun received(receiver: Function<String, Any?>) =
        (receiver.apply("received") as List<List<Any?>>).associate { it[0] to it[1] }

    /** The sender's records database, in memory. */
    private fun openRecords() = Room.inMemoryDatabaseBuilder(app, TransferObjectDatabase::class.java)
        .allowMainThreadQueries().build().also { TransferRecordCleaner.transferObjectDao = it.transferObjectDao() }

    @Test
    fun sendsFilesToAnotherPhoneOverLoopback() {
        val receiver = startReceiver()
        try {
            val db = openRecords()
            val photo = File(app.cacheDir, "photo.jpg")
            val bytes = Random(7).nextBytes(200_000)
            photo.writeBytes(bytes)

            val state = runBlocking {
                TransferController.startProtocol(sender, false) {
                    TransferController.connectServer("127.0.0.1", true)
                }
            }
            assertEquals(0, state)
            val peer = sender.userProfiles.single()
            assertEquals("receiver-sid", peer.sid)
            waitFor("receiver knows the sender") { receiver.apply("peers") == listOf("sender-sid") }

            val task = TransferController.TaskManager.submitTransfer(
                peer, listOf(
                    TransferFile(photo.absolutePath, "photo.jpg", photo.length(), 0, null),
                    TransferFile(File(app.cacheDir, "gone.mp4").absolutePath, "gone.mp4", 10, 1, null)
                )
            )!!
            waitFor("both files handled") {
                @Suppress("UNCHECKED_CAST")
                val files = receiver.apply("received") as List<List<Any?>>
                files.size == 2 && files.all { it[1] == 2 || it[1] == 4 }
            }
            @Suppress("UNCHECKED_CAST")
            val files = (receiver.apply("received") as List<List<Any?>>).associateBy { it[0] }
            assertEquals(2, files.getValue("photo.jpg")[1])
            assertArrayEquals(bytes, File(files.getValue("photo.jpg")[2] as String).readBytes())
            assertEquals(4, files.getValue("gone.mp4")[1])

            // The sender's own list and record show the photo as sent.
            val sent = task.itemList.flatten().first { it.displayName == "photo.jpg" }
            waitFor("sender sees the photo sent") { sent.state == 2 }
            assertEquals(bytes.size.toLong(), sent.currentSize)
            val record = db.transferObjectDao().queryByRoute("sender-sid", "receiver-sid", photo.absolutePath, "photo.jpg")
            assertEquals(2, record.single().state)

            // Cancelling a row stops it on both phones; a file already sent stays sent.
            val gone = task.itemList.flatten().first { it.displayName == "gone.mp4" }
            TransferController.TaskManager.cancel(listOf(gone, sent), true)
            waitFor("the receiver cancels the row") {
                @Suppress("UNCHECKED_CAST")
                (receiver.apply("received") as List<List<Any?>>).first { it[0] == "gone.mp4" }[1] == 3
            }
            assertEquals(3, gone.state)
            assertEquals(2, sent.state)
            @Suppress("UNCHECKED_CAST")
            assertEquals(2, (receiver.apply("received") as List<List<Any?>>).first { it[0] == "photo.jpg" }[1])

            // Resend: once the missing file is there, the receiver fetches it anew.
            File(app.cacheDir, "gone.mp4").writeBytes(ByteArray(10) { 1 })
            assertTrue(TransferController.TaskManager.resend(gone, true))
            waitFor("the resent file received") {
                @Suppress("UNCHECKED_CAST")
                (receiver.apply("received") as List<List<Any?>>).first { it[0] == "gone.mp4" }[1] == 2
            }

            // Leaving tells the receiver, which drops the sender.
            TransferController.destroyTaskProgress("test")
            waitFor("receiver drops the sender") { receiver.apply("peers") == emptyList<String>() }
        } finally {
            receiver.apply("stop")
        }
    }

    @Test
    fun aFileCancelledWhileItStreamsStopsOnBothPhonesAndTheOthersGoOn() {
        val receiver = startReceiver()
        try {
            val db = openRecords()
            val big = File(app.cacheDir, "big.bin").apply { RandomAccessFile(this, "rw").use { it.setLength(64L shl 20) } }
            val small = (1..2).map { File(app.cacheDir, "small$it.txt").apply { writeText("small $it") } }
            assertEquals(0, runBlocking {
                TransferController.startProtocol(sender, false) { TransferController.connectServer("127.0.0.1", true) }
            })
            lateinit var task: TransferTaskItem
            // 4 MB into the big file the user cancels it, and the last file, which has not started.
            val engine = FileSocketManager.transferListener!!
            FileSocketManager.transferListener = { obj, timestamp, size, background ->
                engine(obj, timestamp, size, background)
                if (obj.displayName == "big.bin" && size >= 4 shl 20 && obj.state == 1) {
                    TransferController.TaskManager.cancel(listOf(obj, task.itemList.flatten().last()), true)
                    waitFor("the receiver hears of the cancel") { received(receiver)["big.bin"] == 3 }
                }
            }
            task = TransferController.TaskManager.submitTransfer(sender.userProfiles.single(),
                (listOf(big) + small).map { TransferFile(it.absolutePath, it.name, it.length(), 4, null) })!!
            val rows = task.itemList.flatten()
            fun records() = rows.map {
                db.transferObjectDao().queryByRoute("sender-sid", "receiver-sid", it.fromPath, it.displayName).single().state
            }
            waitFor("the first small file sent") { records()[1] == 2 && received(receiver)["small1.txt"] == 2 }
            assertEquals(mapOf("big.bin" to 3, "small1.txt" to 2, "small2.txt" to 3), received(receiver))
            assertEquals(listOf(3, 2, 3), rows.map { it.state })
            assertEquals(listOf(3, 2, 3), records())
            assertTrue(rows[0].currentSize < big.length())
        } finally {
            receiver.apply("stop")
        }
    }

    @Test
    fun aFileTheReceiverCancelsWhileItStreamsStopsOnBothPhonesAndTheNextGoesOn() {
        val receiver = startReceiver()
        try {
            val db = openRecords()
            val big = File(app.cacheDir, "big.bin").apply { RandomAccessFile(this, "rw").use { it.setLength(1L shl 30) } }
            val small = File(app.cacheDir, "small.txt").apply { writeText("small") }
            assertEquals(0, runBlocking {
                TransferController.startProtocol(sender, false) { TransferController.connectServer("127.0.0.1", true) }
            })
            // 4 MB into the big file the receiver's user cancels it.
            var tapped = false
            val engine = FileSocketManager.transferListener!!
            FileSocketManager.transferListener = { obj, timestamp, size, background ->
                engine(obj, timestamp, size, background)
                if (!tapped && obj.displayName == "big.bin" && size >= 4 shl 20 && received(receiver)["big.bin"] == 1) {
                    tapped = true
                    receiver.apply("cancel")
                }
            }
            val rows = TransferController.TaskManager.submitTransfer(sender.userProfiles.single(),
                listOf(big, small).map { TransferFile(it.absolutePath, it.name, it.length(), 4, null) })!!.itemList.flatten()
            fun records() = rows.map {
                db.transferObjectDao().queryByRoute("sender-sid", "receiver-sid", it.fromPath, it.displayName).single().state
            }
            waitFor("the small file sent") { records() == listOf(3, 2) && received(receiver)["small.txt"] == 2 }
            assertEquals(mapOf("big.bin" to 3, "small.txt" to 2), received(receiver))
            assertEquals(listOf(3, 2), rows.map { it.state })
            assertTrue(rows[0].currentSize < 64L shl 20)
        } finally {
            receiver.apply("stop")
        }
    }

    @Test
    fun aLinkThatBreaksWhileAFileStreamsLeavesNoPartOfItOnTheReceiver() {
        val receiver = startReceiver()
        try {
            openRecords()
            val big = File(app.cacheDir, "big.bin").apply { RandomAccessFile(this, "rw").use { it.setLength(1L shl 30) } }
            assertEquals(0, runBlocking {
                TransferController.startProtocol(sender, false) { TransferController.connectServer("127.0.0.1", true) }
            })
            // 4 MB into the file the sending phone goes away; the stream waits for that.
            val streaming = CountDownLatch(1)
            val gone = CountDownLatch(1)
            val engine = FileSocketManager.transferListener!!
            FileSocketManager.transferListener = { obj, timestamp, size, background ->
                engine(obj, timestamp, size, background)
                if (size >= 4 shl 20 && streaming.count > 0) {
                    streaming.countDown()
                    gone.await(60, TimeUnit.SECONDS)
                }
            }
            TransferController.TaskManager.submitTransfer(sender.userProfiles.single(),
                listOf(TransferFile(big.absolutePath, big.name, big.length(), 4, null)))
            assertTrue(streaming.await(60, TimeUnit.SECONDS))
            TransferController.cancelTask("link lost")
            gone.countDown()

            waitFor("the receiver gives the file up") { received(receiver)["big.bin"] == 4 }
            assertEquals(emptyList<String>(), File(app.cacheDir, "received").list()!!.toList())
        } finally {
            receiver.apply("stop")
        }
    }

    @Test
    fun framesRequestsAndSendsHeartbeatWhenIdle() {
        ServerSocket(0).use { server ->
            val connection = TcpTransferManager.SocketConnection(null, Socket("127.0.0.1", server.localPort))
            val peer = server.accept().apply { soTimeout = 60000 }
            val input = DataInputStream(peer.getInputStream())
            val output = DataOutputStream(peer.getOutputStream())
            val pool = Executors.newSingleThreadExecutor()

            // A request frame, answered in pieces: the payload is read whole, in 8192-byte chunks.
            val answer = Random(3).nextBytes(20000)
            val pending = pool.submit<Pair<Int, ByteArray>> { connection.sendRequest(1004, "params") }
            assertEquals(1004, input.readInt())
            assertEquals(6, input.readInt())
            assertEquals("params", String(ByteArray(6).also { input.readFully(it) }))
            output.writeInt(200)
            output.writeInt(answer.size)
            output.flush()
            for (part in listOf(0 until 5000, 5000 until 13000, 13000 until 20000)) {
                Thread.sleep(50)
                output.write(answer, part.first, part.count())
                output.flush()
            }
            val response = pending.get(60, TimeUnit.SECONDS)
            assertEquals(200, response.first)
            assertArrayEquals(answer, response.second)

            // After 10 s without traffic the connection sends a heartbeat frame by itself.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
            assertEquals(100002, input.readInt())
            assertEquals(9, input.readInt())
            assertEquals("heartbeat", String(ByteArray(9).also { input.readFully(it) }))
            output.writeInt(200)
            output.writeInt(0)
            output.flush()

            // A negative length, or a peer that hangs up mid-answer, is a broken frame.
            val negative = pool.submit<Pair<Int, ByteArray>> { connection.sendRequest(1003, "x") }
            input.readInt(); input.readFully(ByteArray(input.readInt()))
            output.writeInt(200)
            output.writeInt(-1)
            output.flush()
            assertBroken(negative)
            val cut = pool.submit<Pair<Int, ByteArray>> { connection.sendRequest(1003, "y") }
            input.readInt(); input.readFully(ByteArray(input.readInt()))
            output.writeInt(200)
            output.writeInt(100)
            output.write(ByteArray(10))
            output.flush()
            peer.close()
            assertBroken(cut)
            connection.close()
            pool.shutdown()
        }
    }

    private fun assertBroken(pending: java.util.concurrent.Future<Pair<Int, ByteArray>>) {
        try {
            pending.get(60, TimeUnit.SECONDS)
            fail("expected a broken frame")
        } catch (e: java.util.concurrent.ExecutionException) {
            assertTrue(e.cause is ReceiveTransferException)
        }
    }

    @Test
    fun reconnectsAfterTheLinkBreaksAndAnswersUnknownTasks() {
        TransferController.initProtocol(sender)
        val self = UserProfile().apply { sid = "self"; address = byteArrayOf(127, 0, 0, 1) }
        waitFor("servers up") { TransferController.request(self, TransferController.TASK_HEARTBEAT, "heartbeat").first == 200 }
        val first = self.socket!!
        first.socket.close()
        assertEquals(200, TransferController.request(self, TransferController.TASK_HEARTBEAT, "heartbeat").first)
        assertNotSame(first, self.socket)
        assertEquals(404, TransferController.request(self, 4242, "?").first)

        // Once stopped, the servers are gone and a request fails at once.
        TransferController.cancelTask("test")
        assertEquals(1, TransferController.request(self, TransferController.TASK_HEARTBEAT, "heartbeat").first)
        assertTrue(FileSocketManager.objectListener == null)
    }

    /** A thumbnail not fetched, the sender's address not known yet or the request failing, is asked for again. */
    @Test
    fun aThumbnailNotFetchedIsAskedForAgain() {
        val peers = UserProfileViewModel()
        ThumbnailRepository.userProfileViewModel = peers
        val photo = TransferObject("peer", "peer-did", "self", "self-did", "/peer/photo.jpg", null,
            "photo.jpg", 0, 10, 0, 0, 1L, null, 0, null)
        ServerSocket(40982, 50, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 200
            fun requested() = try {
                ThumbnailRepository.loadThumbnailFile(photo)
                server.accept().close()
                true
            } catch (e: SocketTimeoutException) {
                false
            }
            assertFalse(requested())
            peers.addUserProfile(UserProfile().apply { sid = "peer"; address = byteArrayOf(127, 0, 0, 1) })
            waitFor("a request once the address is known") { requested() }
            waitFor("a request again after it failed") { requested() }
        }
    }
}
