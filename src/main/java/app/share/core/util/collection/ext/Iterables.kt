package app.share.core.util.collection.ext

/** All elements of the inner lists, in order. */
fun <T> Iterable<Iterable<T>>.flattenIterables(): List<T> = flatten()
