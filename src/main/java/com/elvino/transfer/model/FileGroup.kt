package com.elvino.transfer.model

/**
 * Files of one type (0 image, 1 video, 2 audio, 3 apk, 4 other) from one folder on one day
 * (groupTime "yyyy.MM.dd"), newest time kept in maxTimeInGroup. showList is the part of
 * fileList that a list shows.
 */
class FileGroup {
    var groupName: String = ""
    var groupTime: String = ""
    var groupPath: String = ""
    var fileType: Int = 0
    var maxTimeInGroup: Long = 0
    val fileList: MutableList<BaseFile> = ArrayList()
    var showList: List<BaseFile> = ArrayList()
}
