/*
 * Compares VdmFile items by lastModified or FileGroup items by groupTime, as sortType selects,
 * passing o2's value before o1's to compareNullable; T must match the chosen mode or the cast
 * fails.
 */
package com.elvino.transfer.logic

import app.common.util.compareNullable
import app.vdm.cache.VdmFile
import com.elvino.transfer.model.FileGroup
import java.util.Comparator

// Sorts in descending order
class SortComparator<T>(private val sortType: Int) : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        when (sortType) {
            SORT_DATE -> {
                return compareNullable(
                    (o2 as VdmFile).lastModified, (o1 as VdmFile).lastModified
                )
            }
            SORT_GROUP -> {
                return compareNullable(
                    (o2 as FileGroup).groupTime, (o1 as FileGroup).groupTime
                )
            }
            else -> {
                // Any other sortType throws on the first comparison.
                throw NullPointerException()
            }
        }
    }

    companion object {
        const val SORT_GROUP = 1
        const val SORT_DATE = 0
    }
}
