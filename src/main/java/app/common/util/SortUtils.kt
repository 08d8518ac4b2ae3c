package app.common.util

import java.util.Collections

/**
 * Compares two values that may be null; null sorts before any value.
 */
fun <T : Comparable<T>> compareNullable(a: T?, b: T?): Int {
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    return a.compareTo(b)
}

/**
 * Sorts the list in place with the comparator.
 */
fun <T> sortWith(list: MutableList<T>, comparator: Comparator<in T>) {
    Collections.sort(list, comparator)
}

/**
 * Sorts the list in place in its natural order.
 */
fun <T : Comparable<T>> sortList(list: MutableList<T>) {
    Collections.sort(list)
}
