/*
 * Receives the single boolean outcome of an update.
 */
package app.config.settings

interface UpdateCallback {
    fun onResult(result: Boolean)
}
