/*
 * Orders FileGroup objects by newest time (mode 0) or ApkFile items by modifyDate (mode 1), both
 * newest first. In mode 1, a BaseFile that is not an ApkFile is passed as null. Any other mode
 * throws.
 */
package app.apk

import app.common.util.compareNullable
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.FileGroup

// mode 0: 分组按最新时间降序; mode 1: 文件按时间降序
class ApkTimeComparator<T>(private val mode: Int) : Comparator<T> {
override fun compare(o1: T, o2: T): Int {
    when(mode) {
        1 -> {
            val apkFile1 = (o1 as BaseFile) as? ApkFile
            val apkFile2 = (o2 as BaseFile) as? ApkFile
            return compareNullable(apkFile2?.modifyDate, apkFile1?.modifyDate)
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
