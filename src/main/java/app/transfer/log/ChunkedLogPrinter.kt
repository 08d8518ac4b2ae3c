/*
 * Splits log content into pieces of at most 2000 characters and passes each piece to
 * android.util.Log under the same tag, so one long message shows up as several consecutive
 * entries.
 */
package app.transfer.log

import android.util.Log
import app.logging.Logger2

/**
 * 解决日志因为超长被终端 Drop 掉的问题
 */
class ChunkedLogPrinter : Logger2.Printer {

    override fun print(level: Int, tag: String, content: String, e: Throwable?) {
        when (level) {
            1 -> {
                forEachSubstring(content) {
                    // not printed at this level
                }
            }
            2 -> {
                forEachSubstring(content) {
                    // not printed at this level
                }
            }
            // Levels 3, 4 and 5 go to Log.i, Log.w and Log.e; the throwable e is passed to none of
            // them.
            3 -> {
                forEachSubstring(content) {
                    Log.i(tag, it)
                }
            }
            4 -> {
                forEachSubstring(content) {
                    Log.w(tag, it)
                }
            }
            5 -> {
                forEachSubstring(content) {
                    Log.e(tag, it)
                }
            }
            else -> {
                forEachSubstring(content) {
                    // not printed at this level
                }
            }
        }
    }

    /**
     * Moves i forward by 2000 each time and takes min(2000, n - i) characters. For example, 4500
     * characters give [0,2000), [2000,4000) and [4000,4500). An empty s never calls sink.
     */
    private fun forEachSubstring(s: String, sink: (String) -> Unit) {
        val n = s.length
        var i = 0
        while (i < n) {
            var end = n - i
            if (end > 2000) {
                end = 2000
            }
            val subStr = s.substring(i, end + i)
            sink(subStr)
            i += 2000
        }
    }
}
