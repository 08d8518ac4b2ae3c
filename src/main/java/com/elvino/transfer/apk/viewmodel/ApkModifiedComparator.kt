/*
 * Orders ApkFile entries by the last-modified time of the file at each path, newest first, reading
 * the file system on every comparison.
 */
package com.elvino.transfer.apk.viewmodel

import com.elvino.transfer.model.ApkFile
import java.io.File

/**
 * apk按照修改时间排序
 */
object ApkModifiedComparator : Comparator<ApkFile> {
    override fun compare(o1: ApkFile, o2: ApkFile): Int {
        val fo1 = File(o1.path)
        val fo2 = File(o2.path)
        return when {
            // With o1 at 200 and o2 at 100 this gives -1, so o1 sorts first; a missing file reads
            // as 0 and sorts last.
            fo2.lastModified() < fo1.lastModified() -> {
                -1
            }
            fo1.lastModified() == fo2.lastModified() -> {
                0
            }
            else -> {
                1
            }
        }
    }
}
