/*
 * Reports an operation's start, string result, error code and message, and stop.
 */
package app.listener

interface AppCallback {

    fun onStart()

    fun onSuccess(result: String)

    fun onError(code: String, message: String)

    fun onStop(result: String)
}
