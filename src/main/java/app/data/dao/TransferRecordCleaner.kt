/*
 * Deletes transfer records for files this device received into internal storage that no longer
 * exist on disk.
 */
package app.data.dao

import norrator.hello.filetransfer.protocol.TransferObjectDatabase
import app.transfer.dao.TransferObjectDao
import app.common.util.getInternalStoragePath
import app.common.util.getSid
import java.io.File

object TransferRecordCleaner {

    lateinit var transferObjectDatabase: TransferObjectDatabase
    lateinit var transferObjectDao: TransferObjectDao

    /**
     * 判断本机接收到内部存储中的文件是否还存在，如果不存在就清理掉这条传输记录
     */
    fun removeMissingTransferFiles() {
        // Every error, including an unset transferObjectDao, is printed and swallowed, so the call
        // returns normally.
        try {
            val dao = transferObjectDao
            val sid = getSid()
            // Keeps records addressed to this device's sid with state 2 whose toPath contains the
            // internal storage path. A null toPath drops the record.
            dao.queryByToSidAndState(
                sid,
                2
            ).filter {
                (it.toPath?.contains(getInternalStoragePath()) ?: false)
            }.filter {
                !File(it.toPath).exists()
            }.map {
                it.id
            }.run {
                // deleteByIds is called even when the id list is empty.
                dao.deleteByIds(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
