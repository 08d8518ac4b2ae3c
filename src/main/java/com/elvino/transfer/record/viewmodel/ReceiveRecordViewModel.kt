/*
 * Holds the list of receive records for the record screens and answers selection questions against
 * it. This class reads receiveRecords but never fills it. isContains matches a path against the
 * records' toPath values. getSelectedReceiveRecord keeps the selected files found there, and
 * isSelectedAllReceiveRecord compares that count with the record count. queryReceiveRecords
 * returns a Room LiveData that runs its query again when the transferobject table changes.
 */
package com.elvino.transfer.record.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.RoomSQLiteQuery
import app.common.util.ApplicationUtils
import app.data.dao.TransferRecordCleaner
import app.transfer.dao.TransferObjectDaoImpl
import app.transfer.dao.TransferObjectQueryCallable
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.media.viewmodel.MediaViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.protocol.TransferObject

class ReceiveRecordViewModel : MediaViewModel() {

    val receiveRecords = MutableLiveData<List<TransferObject>>()

    @Volatile
    var isUpdatingDb: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    @JvmName("isUpdatingDbData") fun isUpdatingDb() = isUpdatingDb

    /** The records this device received, as queryReceiveRecords gives them. */
    val queriedReceiveRecords: LiveData<List<TransferObject>> by lazy { queryReceiveRecords() }
    fun getSelectedReceiveRecord(
        senderFileSelectedViewModel: SenderFileSelectedViewModel
    ): List<BaseFile> {
        val list = ArrayList<BaseFile>()
        val selectFileList = senderFileSelectedViewModel.selectFileList
        if (selectFileList.isEmpty()) {
            return list
        }
        val transferObjectList =
            selectFileList.filter { isContains(it.filePath) }
        if (transferObjectList.isNotEmpty()) {
            list.addAll(transferObjectList)
        }
        return list
    }

    fun isContains(path: String): Boolean {
        // When receiveRecords has no value, no path counts as contained.
        return receiveRecords.value?.firstOrNull { it.toPath == path } != null
    }

    fun isSelectedAllReceiveRecord(
        senderFileSelectedViewModel: SenderFileSelectedViewModel
    ): Boolean {
        val selectedReceiveRecord = getSelectedReceiveRecord(senderFileSelectedViewModel = senderFileSelectedViewModel)
        // With 3 records and 3 matching selections the result is true. With no value in
        // receiveRecords, size is null and the result is false.
        return selectedReceiveRecord.size == receiveRecords.value?.size
    }

    // Observes records received by this device in state 2, newest first
    fun queryReceiveRecords(): LiveData<List<TransferObject>> {
        val transferObjectDao = TransferRecordCleaner.transferObjectDao
        val sid = ApplicationUtils.getSid()
        // The cast requires the DAO to be a TransferObjectDaoImpl, which gives access to its db.
        val transferObjectDaoImpl = transferObjectDao as TransferObjectDaoImpl
        // The 2 is the argument count and matches the two placeholders bound below.
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM transferobject where toSid = ? AND state = ? order by timestamp desc",
            2
        )
        query.bindString(1, sid)
        query.bindLong(2, 2L)
        // Room's invalidation tracker runs the callable again whenever the transferobject table is
        // invalidated, while the LiveData has observers.
        return transferObjectDaoImpl.db.invalidationTracker.createLiveData(
            arrayOf("transferobject"),
            false,
            TransferObjectQueryCallable(transferObjectDaoImpl, query)
        )
    }
}
