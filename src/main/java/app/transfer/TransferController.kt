package app.transfer

import android.os.SystemClock
import app.activation.state.Logger2
import app.common.StatisticsReporter
import app.common.util.JsonUtils
import app.common.util.getSavePath
import app.data.dao.FileSocketManager
import app.data.dao.ThumbnailRepository
import app.data.dao.TransferRecordCleaner
import app.share.core.transfer.analytics.AnalyticsConfig
import app.transfer.receive2.SpaceFullToastCoroutine
import app.transfer.receive2.TcpTransferManager
import app.transfer.user.UserProfile
import com.elvino.transfer.protocol.TransferFile
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import com.elvino.transfer.protocol.udp.model.CancelTaskParams
import com.elvino.transfer.protocol.udp.model.ResendTaskParams
import com.elvino.transfer.protocol.udp.model.Thumbnail
import com.elvino.transfer.protocol.udp.model.ThumbnailTaskParams
import java.io.DataInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.Inet4Address
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.SendProfileViewModel
import norrator.hello.filetransfer.protocol.UserProfileViewModel

/**
 * The transfer engine of one phone: starts the servers (FileSocketManager), exchanges profiles
 * with the other side, submits tasks, fetches the files of received tasks over the channel that
 * the sender opened, and keeps the live list ([transferManager]) and the records up to date.
 *
 * Request tasks (TcpTransferManager frames): [TASK_HELLO] profile exchange, [TASK_SEND] a new
 * task, [TASK_CANCEL], [TASK_THUMBNAIL], [TASK_RESEND], [TASK_FILE] the bytes of one file,
 * [TASK_EXIT] the other side leaves, [TASK_HEARTBEAT].
 */
object TransferController {

    const val TAG = "TransferController"

    const val TASK_EXIT = -2
    const val TASK_HELLO = 1001
    const val TASK_SEND = 1002
    const val TASK_CANCEL = 1003
    const val TASK_THUMBNAIL = 1004
    const val TASK_RESEND = 1005
    const val TASK_FILE = 1006
    const val TASK_HEARTBEAT = 100002

    /** The live list of sent and received tasks and the totals. */
    val transferManager = SendProfileViewModel()

    /** True while the protocol runs; requests made while it is false are dropped. */
    @Volatile
    var enabled = false

    /** True while a connect attempt is in flight; failed requests are then sent again. */
    @Volatile
    var isBusy = false

    /** True while a hotspot that this phone opened is up. */
    @Volatile
    var isHotspotEnabled = false

    /** True when the hotspot was opened by the user in the system settings. */
    @Volatile
    var isManualHotspot = false

    /** Set once the user ended the transfer (or false after a timeout). */
    @Volatile
    private var transEnd = false

    private var profileViewModel: UserProfileViewModel? = null

    private val downloads = Executors.newSingleThreadExecutor()

    val isSenderMode: Boolean
        get() = profileViewModel?.isSender == true

    val isTransferActive: Boolean
        get() = enabled && profileViewModel?.userProfiles?.isNotEmpty() == true

    /**
     * Starts the protocol for this phone's profile and runs [taskFactory] (the connect step).
     * Returns 0 on success, 1 when the connect step failed, 2 when the protocol was stopped
     * meanwhile.
     */
    suspend fun startProtocol(
        userProfileViewModel: UserProfileViewModel,
        manual: Boolean,
        taskFactory: suspend () -> Boolean
    ): Int {
        isManualHotspot = manual
        initProtocol(userProfileViewModel)
        isBusy = true
        val connected = try {
            taskFactory()
        } finally {
            isBusy = false
        }
        return when {
            !enabled -> 2
            connected -> 0
            else -> 1
        }
    }

    private var onHotspotStop: (() -> Unit)? = null

    /**
     * Receiver side: once a hotspot is up (opened by HotspotHelper, or by the user in the system
     * settings when [manual]), starts the protocol so that a sender can connect. [onStop] runs
     * when it is closed. Returns 0 when ready, 2 when the protocol could not run.
     */
    fun startHotspot(userProfileViewModel: UserProfileViewModel, manual: Boolean, onStop: () -> Unit): Int {
        isManualHotspot = manual
        isHotspotEnabled = true
        onHotspotStop = onStop
        initProtocol(userProfileViewModel)
        return if (enabled) 0 else 2
    }

    /** Stops the protocol of [startHotspot]; the hotspot's owner closes the hotspot itself. */
    fun stopHotspot(tag: String) = closeHotspot(tag, true)

    fun closeHotspot(reason: String, notify: Boolean) {
        Logger2.log(TAG, "closeHotspot $reason")
        isHotspotEnabled = false
        val stop = onHotspotStop
        onHotspotStop = null
        stopProtocol(reason)
        if (notify) {
            stop?.invoke()
        }
    }

    /** Starts the servers and the listeners once; a running protocol is kept. */
    fun initProtocol(userProfileViewModel: UserProfileViewModel) {
        profileViewModel = userProfileViewModel
        FileSocketManager.userProfileViewModel = userProfileViewModel
        ThumbnailRepository.userProfileViewModel = userProfileViewModel
        if (enabled) {
            return
        }
        enabled = true
        transEnd = false
        AnalyticsConfig.orderId = System.currentTimeMillis().toString()
        FileSocketManager.objectListener = { obj -> onObjectFinished(obj) }
        FileSocketManager.transferListener = { obj, timestamp, size, background ->
            transferManager.updateTransferObjectProgress(obj, timestamp, size, background)
        }
        FileSocketManager.startThreads()
        transferManager.reset()
    }

    /**
     * Connects the receiver at [ip]: sends this phone's profile, keeps the answer as the
     * receiver's profile, and opens the channel over which the receiver fetches the files.
     * With [retry], a failed try is repeated twice, a second apart.
     */
    suspend fun connectServer(ip: String, retry: Boolean): Boolean {
        val viewModel = profileViewModel ?: return false
        val peer = UserProfile()
        peer.address = Inet4Address.getByName(ip).address
        repeat(if (retry) 3 else 1) { attempt ->
            if (!enabled) {
                return false
            }
            if (attempt > 0) {
                delay(1000)
            }
            val response = request(peer, TASK_HELLO, JsonUtils.toJson(viewModel.ownProfile()))
            if (response.first == 200 && response.second != null) {
                val answer = JsonUtils.fromJson(String(response.second!!), UserProfile::class.java)
                peer.sid = answer.sid
                peer.did = answer.did
                peer.username = answer.username
                peer.avatarType = answer.avatarType
                peer.isSender = answer.isSender
                val kept = viewModel.addUserProfile(peer)
                TcpTransferManager.createRemoteSocket(kept)
                return true
            }
        }
        return false
    }

    /** Sends one request and waits for its answer (code 1 with no data when it failed). */
    fun request(profile: UserProfile, taskId: Int, data: String): Pair<Int, ByteArray?> {
        if (!enabled) {
            return Pair(1, null)
        }
        val latch = CountDownLatch(1)
        var result: Pair<Int, ByteArray?> = Pair(1, null)
        TcpTransferManager.sendRequest(profile, taskId, data) { code, bytes ->
            if (latch.count > 0) {
                result = Pair(code, bytes)
                latch.countDown()
            }
        }
        latch.await(60, TimeUnit.SECONDS)
        return result
    }

    /** Answers a request that the other side sent; [address] is where it came from. */
    fun handleRequest(taskId: Int, data: String, address: ByteArray): Pair<Int, ByteArray> {
        val viewModel = profileViewModel ?: return Pair(503, ByteArray(0))
        return when (taskId) {
            TASK_HEARTBEAT -> Pair(200, ByteArray(0))
            TASK_HELLO -> {
                val profile = JsonUtils.fromJson(data, UserProfile::class.java)
                profile.address = address
                viewModel.addUserProfile(profile)
                Pair(200, JsonUtils.toJson(viewModel.ownProfile()).toByteArray())
            }
            TASK_SEND -> {
                val payload = JsonUtils.fromJson(data, TaskPayload::class.java)
                val sender = viewModel.getBySid(payload.fromSid) ?: return Pair(403, ByteArray(0))
                receiveTask(sender, payload)
                Pair(200, ByteArray(0))
            }
            TASK_CANCEL -> {
                val params = JsonUtils.fromJson(data, CancelTaskParams::class.java)
                val list = params.cancelList
                if (list == null) {
                    transferManager.cancelTaskByTimestamp(params.timestamp)
                } else {
                    TaskManager.cancel(list.mapNotNull { transferManager.getTransferObject(it.fromSid, it.toSid, it.fromPath, it.timestamp) }, false)
                }
                Pair(200, ByteArray(0))
            }
            TASK_RESEND -> {
                val params = JsonUtils.fromJson(data, ResendTaskParams::class.java)
                val sender = viewModel.getBySid(params.transferObject.fromSid)
                val task = transferManager.resendTransferObject(params.transferObject)
                val local = transferManager.getTransferObject(
                    params.transferObject.fromSid, params.transferObject.toSid,
                    params.transferObject.fromPath, params.transferObject.timestamp
                )
                if (sender == null || task == null || local == null) {
                    Pair(404, ByteArray(0))
                } else {
                    downloads.execute { download(sender, local) }
                    Pair(200, ByteArray(0))
                }
            }
            TASK_THUMBNAIL -> {
                val params = JsonUtils.fromJson(data, ThumbnailTaskParams::class.java)
                val local = transferManager.getTransferObject(
                    params.fromUser, params.toUser, params.fromPath, params.timestamp
                ) ?: return Pair(404, ByteArray(0))
                val thumbnail = Thumbnail(
                    params.fromUser, params.toUser, params.fromPath, params.displayName,
                    params.timestamp, ThumbnailRepository.loadThumbnailBytes(local)
                )
                Pair(200, JsonUtils.toJson(thumbnail).toByteArray())
            }
            TASK_EXIT -> {
                viewModel.getByAddress(address)?.let { disconnect("peer_exit", it) }
                Pair(200, ByteArray(0))
            }
            else -> Pair(404, ByteArray(0))
        }
    }

    /** A task as it goes over the wire. */
    class TaskPayload(
        val timestamp: Long,
        val fromSid: String,
        val fromDid: String,
        val toSid: String,
        val toDid: String,
        val objects: List<TransferObject>
    )

    private fun newTask(isSender: Boolean, payload: TaskPayload): TransferTaskItem {
        val task = TransferTaskItem()
        task.isSender = isSender
        task.timestamp = payload.timestamp
        task.fromSid = payload.fromSid
        task.fromDid = payload.fromDid
        task.toSid = payload.toSid
        task.toDid = payload.toDid
        payload.objects.forEach {
            task.itemList[it.type.coerceIn(0, task.itemList.size - 1)].add(it)
            task.totalSize += it.fileSize
        }
        task.genViewItems()
        return task
    }

    private fun receiveTask(sender: UserProfile, payload: TaskPayload) {
        payload.objects.forEach {
            it.state = 0
            it.currentSize = 0
            it.toPath = null
        }
        val task = newTask(false, payload)
        transferManager.addTransferTaskItem(task)
        val saveDir = File(getSavePath()).apply { mkdirs() }
        if (saveDir.usableSpace < task.totalSize) {
            GlobalScope.launch(Dispatchers.Main) { SpaceFullToastCoroutine()(this) }
            payload.objects.forEach { it.state = 4 }
            transferManager.freshUI()
            return
        }
        payload.objects.forEach { obj ->
            saveRecord(obj)
            downloads.execute { download(sender, obj) }
        }
    }

    /**
     * Fetches one file of a received task over the channel that the sender opened to this
     * phone, into the save folder, under its display name (made unique).
     */
    fun download(sender: UserProfile, obj: TransferObject) {
        if (obj.state == 3 || !enabled) {
            return
        }
        val connection = waitForConnection(sender)
        if (connection == null) {
            transferManager.markReceiveTaskError(obj)
            saveRecord(obj)
            transferManager.freshUI()
            return
        }
        try {
            synchronized(connection) {
                val socket = connection.socket
                val request = JsonUtils.toJson(obj).toByteArray()
                val frame = ByteBuffer.allocate(request.size + 8)
                frame.putInt(TASK_FILE).putInt(request.size).put(request)
                socket.getOutputStream().write(frame.array())
                socket.getOutputStream().flush()
                val input = DataInputStream(socket.getInputStream())
                val code = input.readInt()
                val size = input.readLong()
                if (code != 200) {
                    obj.state = 4
                    obj.errType = code
                } else {
                    receiveBytes(connection, input, obj, size)
                }
                connection.lastActivityTime = SystemClock.elapsedRealtime()
            }
        } catch (e: Exception) {
            Logger2.log(TAG, "download failed: $e")
            connection.close()
            obj.state = 4
            obj.errMsg = e.message ?: e.javaClass.simpleName
        }
        if (obj.state == 4) {
            transferManager.markReceiveTaskError(obj)
            saveRecord(obj)
            transferManager.freshUI()
        }
    }

    private fun receiveBytes(connection: TcpTransferManager.SocketConnection, input: DataInputStream, obj: TransferObject, size: Long) {
        val target = uniqueFile(File(getSavePath()), File(obj.displayName).name)
        target.parentFile?.mkdirs()
        obj.state = 1
        obj.currentSize = 0
        val buffer = ByteArray(8192)
        var received = 0L
        val canceled: Boolean
        var told = false
        try {
            FileOutputStream(target).use { fos ->
                while (received < size) {
                    val read = input.readInt()
                    // An empty chunk: the sender cancelled the file.
                    if (read == 0) {
                        transferManager.cancelTaskByTransferObjects(listOf(obj))
                        break
                    }
                    input.readFully(buffer, 0, read)
                    // After a cancel here the rest is still read (until the sender stops), so that the channel stays in step.
                    if (obj.state != 3) {
                        fos.write(buffer, 0, read)
                        obj.currentSize = received + read
                        FileSocketManager.transferListener?.invoke(obj, obj.timestamp.toInt(), obj.currentSize, true)
                    } else if (!told) {
                        // Cancelled here: the sender hears of it on this channel, ends the file with an empty chunk, then answers.
                        val cancel = JsonUtils.toJson(CancelTaskParams(obj.timestamp, listOf(obj))).toByteArray()
                        connection.socket.getOutputStream().write(ByteBuffer.allocate(cancel.size + 8).putInt(TASK_CANCEL).putInt(cancel.size).put(cancel).array())
                        told = true
                    }
                    received += read
                }
                canceled = obj.state == 3
            }
            if (told) {
                input.readInt()
                input.readFully(ByteArray(input.readInt()))
            }
        } catch (e: Exception) {
            target.delete()
            throw e
        }
        if (canceled) {
            target.delete()
            saveRecord(obj)
            return
        }
        obj.toPath = target.absolutePath
        obj.state = 2
        obj.finishTime = System.currentTimeMillis()
        FileSocketManager.objectListener?.invoke(obj)
    }

    private fun uniqueFile(dir: File, name: String): File {
        var file = File(dir, name)
        var index = 1
        val dot = name.lastIndexOf('.')
        while (file.exists()) {
            file = if (dot > 0) {
                File(dir, name.substring(0, dot) + "($index)" + name.substring(dot))
            } else {
                File(dir, "$name($index)")
            }
            index++
        }
        return file
    }

    private fun waitForConnection(sender: UserProfile): TcpTransferManager.SocketConnection? {
        val deadline = System.currentTimeMillis() + 15000
        while (enabled && System.currentTimeMillis() < deadline) {
            val connection = sender.socket
            if (connection != null && !connection.isDisconnected()) {
                return connection
            }
            Thread.sleep(100)
        }
        return null
    }

    private fun onObjectFinished(obj: TransferObject) {
        transferManager.transferFinish(obj)
        saveRecord(obj)
    }

    /** Inserts or updates the record of [obj] (when the records database is open). */
    private fun saveRecord(obj: TransferObject) {
        try {
            val dao = TransferRecordCleaner.transferObjectDao
            if (obj.id == 0L) {
                obj.id = dao.insert(obj)
            } else {
                dao.update(obj)
            }
        } catch (e: Exception) {
            Logger2.log(TAG, "record not saved: $e")
        }
    }

    /** Drops [userProfile]: closes its channels and cancels what is still open with it. */
    fun disconnect(reason: String, userProfile: UserProfile) {
        Logger2.log(TAG, "disconnect $reason ${userProfile.sid}")
        userProfile.socket?.close()
        userProfile.socket = null
        userProfile.fileConnection?.close()
        userProfile.fileConnection = null
        transferManager.markTaskCancel(userProfile)
        profileViewModel?.removeUserProfile(userProfile.sid)
    }

    fun setTransEnd(end: Boolean) {
        transEnd = end
    }

    /** Tells every connected phone that this one leaves, then stops the protocol. */
    fun destroyTaskProgress(reason: String) {
        Logger2.log(TAG, "destroyTaskProgress $reason")
        profileViewModel?.userProfiles?.forEach {
            if (it.socket?.isDisconnected() == false) {
                request(it, TASK_EXIT, reason)
            }
        }
        stopProtocol(reason)
    }

    /** Stops a protocol that is starting or running (connect failed, timed out, or left). */
    fun cancelTask(reason: String) = stopProtocol(reason)

    private fun stopProtocol(reason: String) {
        Logger2.log(TAG, "stopProtocol $reason")
        enabled = false
        FileSocketManager.stopThreads()
        TcpTransferManager.clear()
        profileViewModel?.let { viewModel ->
            viewModel.userProfiles.forEach {
                it.socket?.close()
                it.fileConnection?.close()
            }
            viewModel.clear()
        }
        transferManager.cancelTimer()
    }

    /** Clears the list before a new transfer page. */
    fun reset() {
        transEnd = false
        transferManager.clearData()
    }

    /** Reports how many files of each type this phone sent in this session. */
    fun saveAllSendStatistics() {
        val sent = transferManager.transferTaskLiveData.value
            ?.filterIsInstance<TransferTaskItem>()?.filter { it.isSender }
            ?.flatMap { it.itemList.flatten() }?.filter { it.state == 2 } ?: return
        StatisticsReporter.sendEvent(
            "transfer_send_stat", linkedMapOf(
                "total_num" to sent.size.toString(),
                "pic_num" to sent.count { it.type == 0 }.toString(),
                "video_num" to sent.count { it.type == 1 }.toString(),
                "orderid" to AnalyticsConfig.orderId,
                "source_path" to AnalyticsConfig.sourcePath.toString()
            )
        )
    }

    fun cancel(list: List<TransferObject>, notify: Boolean) = TaskManager.cancel(list, notify)

    /** The sending side of tasks: submit, cancel and resend. */
    object TaskManager {

        private var lastTimestamp = 0L

        /** Sends [files] to [targetUserProfile] as one new task. */
        fun submitTransfer(targetUserProfile: UserProfile, files: List<TransferFile>): TransferTaskItem? {
            val viewModel = profileViewModel ?: return null
            val timestamp = synchronized(this) {
                lastTimestamp = maxOf(System.currentTimeMillis(), lastTimestamp + 1)
                lastTimestamp
            }
            val objects = files.map {
                TransferObject(
                    viewModel.fromSid, viewModel.fromDid, targetUserProfile.sid, targetUserProfile.did,
                    it.filePath, null, it.displayName, it.fileType, it.size, 0, 0, timestamp,
                    it.fileJson, 0, null
                )
            }
            val payload = TaskPayload(
                timestamp, viewModel.fromSid, viewModel.fromDid,
                targetUserProfile.sid, targetUserProfile.did, objects
            )
            val json = JsonUtils.toJson(payload)
            val task = newTask(true, payload)
            transferManager.addTransferTaskItem(task)
            objects.forEach { saveRecord(it) }
            TcpTransferManager.sendRequest(targetUserProfile, TASK_SEND, json) { code, _ ->
                if (code != 200) {
                    objects.forEach { it.state = 4 }
                    transferManager.freshUI()
                }
            }
            return task
        }

        /** Cancels [list] here and, with [notify], on the other side too. */
        fun cancel(list: List<TransferObject>, notify: Boolean) {
            transferManager.cancelTaskByTransferObjects(list)
            list.filter { it.state == 3 }.forEach { saveRecord(it) }
            if (notify) {
                list.groupBy { peerSid(it.fromSid, it.toSid) }.forEach { (sid, objects) ->
                    val peer = profileViewModel?.getBySid(sid) ?: return@forEach
                    TcpTransferManager.sendRequest(
                        peer, TASK_CANCEL, JsonUtils.toJson(CancelTaskParams(objects.first().timestamp, objects))
                    )
                }
            }
        }

        /** Cancels the whole [task] here and, with [notify], on the other side too. */
        fun cancelTask(task: TransferTaskItem, notify: Boolean) {
            transferManager.cancelTaskByTimestamp(task.timestamp)
            if (notify) {
                val peer = profileViewModel?.getBySid(peerSid(task.fromSid, task.toSid)) ?: return
                TcpTransferManager.sendRequest(peer, TASK_CANCEL, JsonUtils.toJson(CancelTaskParams(task.timestamp, null)))
            }
        }

        /**
         * Sends [transferObject] again: it goes back to pending here and the receiver fetches it
         * anew. False when the receiver is no longer connected.
         */
        fun resend(transferObject: TransferObject, notify: Boolean): Boolean {
            val peer = profileViewModel?.getBySid(transferObject.toSid) ?: return false
            transferManager.resendTransferObject(transferObject) ?: return false
            if (notify) {
                TcpTransferManager.sendRequest(peer, TASK_RESEND, JsonUtils.toJson(ResendTaskParams(transferObject)))
            }
            return true
        }

        private fun peerSid(fromSid: String?, toSid: String?) =
            if (fromSid == profileViewModel?.fromSid) toSid else fromSid
    }
}
