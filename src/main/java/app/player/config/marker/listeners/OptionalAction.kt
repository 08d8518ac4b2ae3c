/*
 * Wraps a nullable callback as a function; invoking null does nothing.
 */
package app.player.config.marker.listeners

class OptionalAction(val action: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        action?.invoke()
    }
}
