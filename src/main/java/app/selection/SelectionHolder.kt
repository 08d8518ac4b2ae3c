/*
 * Holds a fixed data list, mutable selected and pending key sets, and an optional change listener.
 */
package app.selection

class SelectionHolder<T : Any>(val dataList: List<T>) {

	interface Callback<T> {
		fun onItemsChanged(id: Int, items: List<T>)
	}

	var selectedKeys: HashSet<T> = hashSetOf<T>()
	val pendingKeys: HashSet<T> = hashSetOf<T>()
	var listener: Callback<T>? = null
}
