/*
 * Tracks a list of file-transfer tasks and notices, and keeps a running summary of them: file
 * counts, byte totals, percent progress, speed and a stall timeout. Every task-changing method
 * edits the shared TransferObject entries in place under the instance lock. It then re-posts the
 * same list so observers refresh, and calls calculateSendProfile to rebuild the summary from the
 * whole list. reset starts a one-second timer that derives speed and remaining-time figures from
 * that summary and flags a stall. clearData and reset return every counter and flag to its
 * starting value.
 */
package norrator.hello.filetransfer.protocol

import androidx.lifecycle.ViewModel
import app.activation.state.Logger2
import app.data.dao.ThumbnailRepository
import app.data.dao.TransferStats
import app.transfer.item.NoticeViewItem
import app.transfer.item.TransferItem
import app.transfer.model.user.ExitNoticeItem
import app.transfer.user.UserProfile
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import java.util.Timer
import java.util.TimerTask

// Transfer object states used here: 0 = pending, 2 = finished, 3 = canceled, 4 = error
class SendProfileViewModel : ViewModel() {
    /**
     * Summary rebuilt by calculateSendProfile: index holds the counted file total, count the
     * finished files, startTime and endTime byte sums, and errorCode a 0 to 100 progress value.
     */
    val sendProfileLiveData = SafeMutableLiveData<TransferStats>()

    /**
     * Holds both TransferTaskItem and ExitNoticeItem entries; the list is changed in place and the
     * same instance is posted again so observers see each change.
     */
    val transferTaskLiveData = SafeMutableLiveData<MutableList<TransferItem>>()

    /**
     * Set to true once per reset when no byte progress is seen for longer than TIMEOUT.
     */
    val isTimeoutLiveData = SafeMutableLiveData<Boolean>()

    /**
     * endTime seen on the last timer tick where it changed; 0 means no baseline has been taken
     * yet.
     */
    private var lastTransferSize = 0L

    private var lastFinishFileCount = 0

    /**
     * Wall-clock time of the last observed byte progress; 0 until the first baseline exists.
     */
    private var lastTransferTimestamp = 0L

    /**
     * Latest task timestamp at the moment every task was finished; finished files of tasks at or
     * before it drop out of the progress percentage.
     */
    var finishTime = 0L

    private var isTimeout = false

    private var alreadyAddNotice = false

    /**
     * 1000 * 60 * 3 = 180000 ms, so three minutes without progress.
     */
    val TIMEOUT = 1000 * 60 * 3L

    private var timer: Timer? = null

    init {
        transferTaskLiveData.value = ArrayList()
        sendProfileLiveData.value = TransferStats()
    }

    /**
     * Besides emptying both LiveData values, deletes the thumbnail of every TransferObject in
     * every task, resets all timer bookkeeping and the one-notice flag, and stops the timer.
     */
    fun clearData() {
        synchronized(this) {
            sendProfileLiveData.value = TransferStats()

            val transferTaskItem = transferTaskLiveData.value?.filterIsInstance<TransferTaskItem>()
            transferTaskItem?.flatMap { it.itemList }?.flatten()?.forEach {
                ThumbnailRepository.deleteThumbnail(it)
            }

            transferTaskLiveData.value = ArrayList()

            isTimeoutLiveData.value = false
            lastTransferSize = 0L
            lastFinishFileCount = 0
            lastTransferTimestamp = 0L
            isTimeout = false
            alreadyAddNotice = false

            timer?.cancel()
        }
    }

    fun clearUserTask(sid: String) {
        synchronized(this) {
            // Matches on the task-level sids, so a whole task goes when either endpoint is the
            // given user; notice items are never removed here.
            transferTaskLiveData.value!!.removeAll { it is TransferTaskItem && (it.fromSid == sid || it.toSid == sid) }
            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    fun cancelTaskBySid(sid: String) {
        synchronized(this) {
            // Finished objects (state 2) keep their state; every other state, errored ones
            // included, becomes canceled.
            transferTaskLiveData.value!!.filter { it is TransferTaskItem && (it.fromSid == sid || it.toSid == sid) }
                .forEach {
                    (it as TransferTaskItem).itemList.flatMap { it }.forEach { transferObject ->
                        if (transferObject.state != 2) {
                            transferObject.state = 3
                        }
                    }
                }
            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    /**
     * Each given object is found by its task timestamp, then by fromSid, toSid and fromPath inside
     * that task, and every match not finished becomes canceled.
     */
    fun cancelTaskByTransferObjects(transferObjectList: List<TransferObject>) {
        synchronized(this) {
            transferObjectList.forEach { sendObject ->
                transferTaskLiveData.value!!
                    .filter { it is TransferTaskItem && it.timestamp == sendObject.timestamp }
                    .forEach {
                        (it as TransferTaskItem).itemList.forEach {
                            val target =
                                it.filter { transferObject -> transferObject.fromSid == sendObject.fromSid && transferObject.toSid == sendObject.toSid && transferObject.fromPath == sendObject.fromPath }
                            target.forEach { transferObject ->
                                if (transferObject.state != 2) {
                                    transferObject.state = 3
                                }
                            }
                        }
                    }
            }

            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    /**
     * Cancels every unfinished object in all tasks sharing this timestamp; a timestamp with no
     * task only triggers a refresh.
     */
    fun cancelTaskByTimestamp(taskTimestamp: Long) {
        synchronized(this) {
            val target = transferTaskLiveData.value!!
                .filterIsInstance<TransferTaskItem>()
                .filter { it.timestamp == taskTimestamp }
            target.forEach {
                it.itemList.forEach {
                    it.forEach {
                        if (it.state != 2) {
                            it.state = 3
                        }
                    }
                }
            }
            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    /**
     * Copies currentSize, state and toPath onto every entry that matches on fromSid, toSid,
     * timestamp and fromPath, not only the first one.
     */
    private fun updateTransferObject(list: MutableList<TransferObject>, obj: TransferObject) {
        for (i in list.indices) {
            if (list[i].fromSid == obj.fromSid && list[i].toSid == obj.toSid && list[i].timestamp == obj.timestamp &&
                list[i].fromPath == obj.fromPath
            ) {
                list[i].currentSize = obj.currentSize
                list[i].state = obj.state
                list[i].toPath = obj.toPath
            }
        }
    }

    private fun updateTransferTaskItem(it: TransferItem, transferObject: TransferObject) {
        if (it is TransferTaskItem) {
            it.itemList.forEach {
                updateTransferObject(it, transferObject)
            }
        }
    }

    /**
     * Applies the incoming object's size, state and path to its matching entries in every task,
     * then refreshes list and summary.
     */
    fun transferFinish(transferObject: TransferObject) {
        synchronized(this) {
            transferTaskLiveData.value!!.forEach {
                updateTransferTaskItem(it, transferObject)
            }
            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    @Synchronized
    fun updateTransferObjectProgress(
        transferObject: TransferObject,
        timestamp: Int,
        fileSize: Long,
        refreshBg: Boolean
    ) {
        // With refreshBg the list is posted only when refreshRate before incrementing is a
        // multiple of 10, e.g. calls 0, 10, 20, while the summary is posted on each call; without
        // it the summary is recomputed but not posted.
        if (refreshBg) {
            if (refreshRate++ % 10 < 1) {
                transferTaskLiveData.postValue(transferTaskLiveData.value)
            }
            calculateSendProfile(true)
        } else {
            calculateSendProfile(false)
        }
    }

    var refreshRate = 0

    /**
     * After marking the given object as errored, also turns every still-pending (state 0) object
     * in all tasks into an error.
     */
    fun markReceiveTaskError(transferObject: TransferObject) {
        transferObject.state = 4
        transferTaskLiveData.value?.filterIsInstance<TransferTaskItem>()
            ?.flatMap { it.itemList }
            ?.flatten()
            ?.forEach {
                if (it.state == 0) {
                    it.state = 4
                }
            }
    }

    /**
     * Cancels the user's objects in either direction but leaves finished and errored ones
     * untouched, then posts the new summary.
     */
    fun markTaskCancel(userProfile: UserProfile) {
        transferTaskLiveData.value?.filterIsInstance<TransferTaskItem>()
            ?.flatMap { it.itemList }
            ?.flatten()
            ?.filter { it.toSid == userProfile.sid || it.fromSid == userProfile.sid }
            ?.filter { it.state != 2 && it.state != 4 }
            ?.forEach {
                it.state = 3
            }
        calculateSendProfile(true)
    }

    fun addTransferTaskItem(transferTaskItem: TransferTaskItem) {
        synchronized(this) {
            // Duplicate check uses the timestamp of every list entry, notices included, so an item
            // whose timestamp is already present is silently ignored.
            val target: List<TransferItem> =
                transferTaskLiveData.value!!
                    .filter { it.timestamp == transferTaskItem.timestamp }
            if (target.isEmpty()) {
                transferTaskLiveData.value!!.add(transferTaskItem)
                transferTaskLiveData.postValue(transferTaskLiveData.value)
                calculateSendProfile()
                sendProfileLiveData.postValue(sendProfileLiveData.value)
            }
        }
    }

    /**
     * Puts matching objects back to pending whatever their state, so they count toward totals
     * again; returns the first task with the object's timestamp, or null if none exists.
     */
    fun resendTransferObject(transferObject: TransferObject): TransferTaskItem? {
        synchronized(this) {
            transferTaskLiveData.value!!.filter { it is TransferTaskItem && it.timestamp == transferObject.timestamp }
                .forEach {
                    (it as TransferTaskItem).itemList.flatMap { it }.filter {
                        it.fromSid == transferObject.fromSid && it.toSid == transferObject.toSid && it.fromPath == transferObject.fromPath
                    }.forEach {
                        it.state = 0
                    }
                }

            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
            transferTaskLiveData.value!!.filter { it is TransferTaskItem && it.timestamp == transferObject.timestamp }
                .forEach {
                    return it as TransferTaskItem
                }
        }
        return null
    }

    fun addExitNoticeMessage(message: String) {
        synchronized(this) {
            // Only one exit notice is added until clearData resets the flag; later messages are
            // dropped.
            if (!alreadyAddNotice) {
                alreadyAddNotice = true
                val exitNoticeItem = ExitNoticeItem()
                exitNoticeItem.timestamp = System.currentTimeMillis()
                exitNoticeItem.message = message
                exitNoticeItem.viewItemList.clear()
                exitNoticeItem.viewItemList.add(NoticeViewItem(exitNoticeItem.message))
                transferTaskLiveData.value!!.add(exitNoticeItem)
                transferTaskLiveData.postValue(transferTaskLiveData.value)
            }
        }
    }

    fun freshUI() {
        transferTaskLiveData.postValue(transferTaskLiveData.value)
    }

    /**
     * Returns the first object matching both sids, the path and the object's own timestamp,
     * searching tasks in list order; null when nothing matches.
     */
    fun getTransferObject(
        fromUser: String,
        toUser: String,
        fromPath: String,
        timestamp: Long
    ): TransferObject? {
        synchronized(this) {
            transferTaskLiveData.value!!.forEach {
                if (it is TransferTaskItem) {
                    it.itemList.forEach {
                        val target = it.filter { transferObject ->
                            transferObject.fromSid == fromUser &&
                                    transferObject.toSid == toUser &&
                                    transferObject.fromPath == fromPath && transferObject.timestamp == timestamp
                        }
                        if (target.isNotEmpty()) {
                            return target[0]
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * First task in list order with this timestamp, or null; notice items are skipped.
     */
    fun getTaskByTimestamp(taskTimestamp: Long): TransferTaskItem? {
        synchronized(this) {
            transferTaskLiveData.value!!.forEach {
                if (it is TransferTaskItem) {
                    if (it.timestamp == taskTimestamp) {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * Walks every object of every task and sorts it by state. Finished objects add fileSize to
     * both startTime and endTime. Canceled or errored ones add only currentSize to both. Any other
     * state adds fileSize to startTime and currentSize to endTime and marks its task unfinished.
     * Each task's state becomes 1 when all its objects are finished, otherwise 0.
     */
    private fun calculateSendProfile(needUpdate: Boolean = true) {
        var finishCount = 0
        var fileCount = 0

        var totalSize = 0L
        var currentSize = 0L

        var startTime = 0L
        var endTime = 0L

        this.transferTaskLiveData.value!!.forEach {
            if (it is TransferTaskItem) {
                it.apply {
                    val timestamp = timestamp
                    var allFinish = true
                    val transferObjectList: List<TransferObject> =
                        itemList.flatMap { it }
                    transferObjectList.forEach {
                        when {
                            it.state == 2 -> {
                                finishCount++
                                startTime += it.fileSize
                                endTime += it.fileSize

                                // Finished files count toward the percentage only for tasks newer
                                // than finishTime, so a batch added after a completed round starts
                                // its progress near zero.
                                if (timestamp > this@SendProfileViewModel.finishTime) {
                                    totalSize += it.fileSize
                                    currentSize += it.currentSize
                                }

                                fileCount++
                            }
                            // Canceled and errored files add nothing to fileCount or to the
                            // percentage totals.
                            it.state == 4 ||
                                    it.state == 3 -> {
                                startTime += it.currentSize
                                endTime += it.currentSize
                            }
                            else -> {
                                startTime += it.fileSize
                                endTime += it.currentSize

                                totalSize += it.fileSize
                                currentSize += it.currentSize

                                fileCount++
                                allFinish = false
                            }
                        }
                    }
                    it.state = if (allFinish) 1 else 0
                }
            }
        }

        // all() is true on an empty task list, and maxOrNull then gives null, so finishTime falls
        // back to 0.
        if (transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>()
                .all { it.state == 1 }
        ) {
            this@SendProfileViewModel.finishTime =
                transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>()
                    .map { it.timestamp }.maxOrNull() ?: 0L
        }
        // Guards the zero total; e.g. currentSize 100 of totalSize 400 gives 100 * 100 / 400 = 25.
        val progress = if (totalSize == 0L) 0 else (currentSize * 100 / totalSize).toInt()

        sendProfileLiveData.value?.apply {
            index = fileCount
            count = finishCount
            this@apply.startTime = startTime
            this@apply.endTime = endTime
            this@apply.errorCode = progress
        }

        if (needUpdate) {
            sendProfileLiveData.postValue(sendProfileLiveData.value)
        }
    }

    /**
     * A canceled java.util.Timer cannot be scheduled again, so only reset, which builds a new
     * Timer, restarts the ticks.
     */
    fun cancelTimer() {
        timer?.cancel()
    }

    /**
     * clearData runs first and stops any earlier timer; the new task ticks after 100 ms and then
     * every second, taking the same lock as the other methods.
     */
    fun reset() {
        synchronized(this) {
            clearData()
            timer = Timer()

            timer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    synchronized(this@SendProfileViewModel) {
                    // The timestamp is started on the tick after a nonzero baseline is taken, so
                    // the stall clock begins only once bytes have moved.
                    if (lastTransferTimestamp == 0L && lastTransferSize != 0L) {
                        lastTransferTimestamp = System.currentTimeMillis()
                    }
                    // Fires once per reset: isTimeout stays true until clearData clears it.
                    if (lastTransferTimestamp != 0L && System.currentTimeMillis() - lastTransferTimestamp > TIMEOUT && !isTimeout) {
                        isTimeout = true
                        isTimeoutLiveData.postValue(true)
                        Logger2.log("SendProfileViewModel", "isTimeoutLiveData.postValue(true)")
                    }
                    // The first tick that sees endTime still takes only the baseline and is not
                    // counted as a second of progress.
                    if (lastTransferSize == 0L) {
                        lastTransferSize = sendProfileLiveData.value!!.endTime
                    } else if (sendProfileLiveData.value!!.endTime - lastTransferSize != 0L) {
                        // elapsedTime grows only on ticks where endTime moved, so idle seconds do
                        // not lower the computed rate.
                        sendProfileLiveData.value!!.elapsedTime = sendProfileLiveData.value!!.elapsedTime + 1
                        lastTransferTimestamp = System.currentTimeMillis()
                        lastTransferSize = sendProfileLiveData.value!!.endTime
                        sendProfileLiveData.value!!.sentBytes =
                            sendProfileLiveData.value!!.endTime / sendProfileLiveData.value!!.elapsedTime.toLong()
                        if (sendProfileLiveData.value!!.sentBytes != 0L) {
                            // Remaining bytes divided by the rate, plus one while any bytes
                            // remain; e.g. startTime 10000, endTime 4000, elapsedTime 2 gives
                            // sentBytes 2000 and totalBytes 6000 / 2000 + 1 = 4.
                            sendProfileLiveData.value!!.totalBytes =
                                (sendProfileLiveData.value!!.startTime - sendProfileLiveData.value!!.endTime) / sendProfileLiveData.value!!.sentBytes
                            if (sendProfileLiveData.value!!.startTime != sendProfileLiveData.value!!.endTime) {
                                sendProfileLiveData.value!!.totalBytes =
                                    sendProfileLiveData.value!!.totalBytes + 1
                            }
                        }
                        calculateSendProfile(true)
                        transferTaskLiveData.postValue(transferTaskLiveData.value)
                        // Returning here skips the finished-count check and leaves
                        // lastFinishFileCount as it was until a tick without byte progress.
                        return
                    }
                    // Without byte progress, a change in the finished count still triggers a
                    // refresh, e.g. when files finish or are canceled between ticks.
                    if (sendProfileLiveData.value!!.count != lastFinishFileCount) {
                        calculateSendProfile(true)
                        transferTaskLiveData.postValue(transferTaskLiveData.value)
                    }
                    lastFinishFileCount = sendProfileLiveData.value!!.count
                    }
                }
            }, 100L, 1000L)
        }
    }
}
