package app.apk

import app.common.util.compareNullable
import com.elvino.transfer.model.FileGroup
import java.util.Comparator

/**
 * Orders file groups by their latest time, newest first.
 */
class FileGroupComparator<T> : Comparator<T> {
    /**
     * Passing o2 first gives descending order. Both arguments must be FileGroup, or the cast
     * throws ClassCastException.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareNullable(
            (o2 as FileGroup).maxTimeInGroup,
            (o1 as FileGroup).maxTimeInGroup
        )
    }
}
