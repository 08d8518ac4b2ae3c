/*
 * Declares a single callback that receives an integer code and an optional message.
 */
package app.listener2

interface ResultCallback {
    fun onResult(code: Int, message: String?)
}
