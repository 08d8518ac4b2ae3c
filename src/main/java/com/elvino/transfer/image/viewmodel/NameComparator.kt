/*
 * Orders items by their MediaFolder name using the given string comparator, casting each item to
 * MediaFolder.
 */
package com.elvino.transfer.image.viewmodel

import com.elvino.transfer.model.MediaFolder

class NameComparator<T> internal constructor(private val comparator: Comparator<String>) :
    Comparator<T> {
    override fun compare(o: T, t1: T): Int {
        return comparator.compare((o as MediaFolder).name, (t1 as MediaFolder).name)
    }
}
