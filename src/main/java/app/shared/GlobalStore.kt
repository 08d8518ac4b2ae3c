/*
 * Process-wide singleton holding a shared mutable list and label.
 */
package app.shared

object GlobalStore {
    /**
     * Returns the object itself.
     */
    val instance: GlobalStore get() = this
	val items = ArrayList<Any>()
    var label: String = ""
}
