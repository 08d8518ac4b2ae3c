/*
 * Orders TransferFile2 items by name ignoring case, with English-locale lowercasing so the order
 * does not depend on device language.
 */
package com.elvino.transfer.explorer

import app.transfer.file.TransferFile2
import java.util.Locale

// 名称比较器，按小写名称升序排序
class NameComparator(private val type: Int) : Comparator<TransferFile2?> {

    companion object {
        // 文件夹按名称排序
        const val SORT_DIRS = 0
        // 文件按名称排序
        const val SORT_FILES = 1
    }

    /**
     * Both types compare identically. Example: "apple" before "Banana", since lowercasing gives
     * "banana". Null items throw.
     */
    override fun compare(f1: TransferFile2?, f2: TransferFile2?): Int {
        when (type) {
            SORT_DIRS, SORT_FILES -> {
                val n1 = f1!!.name().toLowerCase(Locale.ENGLISH)
                val n2 = f2!!.name().toLowerCase(Locale.ENGLISH)

                return compareValues(n1, n2)
            }
            else -> throw NullPointerException()
        }
    }

}
