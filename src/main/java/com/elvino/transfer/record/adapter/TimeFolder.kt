/*
 * Groups received files for one day and record type, named by the day text plus the type, with a
 * mutable file list that the adapter fills.
 */
package com.elvino.transfer.record.adapter

import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.BaseFolder
import com.elvino.transfer.protocol.TransferObject

/**
 * 时间文件夹实现
 */
class TimeFolder(private val timeText: String, private val transferObject: TransferObject) : BaseFolder {
    override fun getFolderName(): String = "${timeText}_${transferObject.type}"

    override fun getDisplayName(): String = timeText

    private val files: MutableList<BaseFile> = ArrayList()

    override fun getFileList(): MutableList<BaseFile> = files
}
