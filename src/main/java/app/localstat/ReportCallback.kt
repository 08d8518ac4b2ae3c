/*
 * Functional callback invoked with an action name and a Long value.
 */
package app.localstat

fun interface ReportCallback {
    fun onReport(action: String, value: Long)
}
