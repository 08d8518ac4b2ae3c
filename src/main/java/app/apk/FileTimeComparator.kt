/*
 * Uses the same group ordering as ApkTimeComparator in mode 0. Mode 1 orders LocalFile items
 * newest first by their length field, which searchFiles fills with the modification time. Other
 * BaseFile types are passed as null, and unknown modes throw.
 */
package app.apk

import app.common.util.compareNullable
import app.transfer.file.LocalFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.FileGroup

// mode 0: 分组按最新时间降序; mode 1: 文件按时间降序
class FileTimeComparator<T>(private val mode: Int) : Comparator<T> {

override fun compare(o1: T, o2: T): Int {
    when(mode) {
        1 -> {
            val localFile1 = (o1 as BaseFile) as? LocalFile
            val localFile2 = (o2 as BaseFile) as? LocalFile
            return compareNullable(localFile2?.length, localFile1?.length)
        }
        0 -> {
            val fileGroup1 = o1 as FileGroup
            val fileGroup2 = o2 as FileGroup
            return compareNullable(fileGroup2.maxTimeInGroup, fileGroup1.maxTimeInGroup)
        }
        else -> {
            throw NullPointerException()
        }
    }
}
}
