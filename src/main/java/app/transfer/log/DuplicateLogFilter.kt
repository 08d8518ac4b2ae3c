/*
 * Acts as a Logger2.Printer that drops a message whose content equals the content passed on the
 * call just before it. print first compares content with lastMessage and returns early on a match.
 * Otherwise it maps levels 1 to 5 onto the Log priority constants, assembles a "tag: content" line
 * for non-empty content, and then records content as lastMessage. The only state kept across calls
 * is that one field, so the result depends on the order of calls.
 */
package app.transfer.log

import android.text.TextUtils
import android.util.Log
import app.logging.Logger2

/**
 * 过滤连续相同的日志
 */
class DuplicateLogFilter : Logger2.Printer {

    /**
     * Holds the content of the last call that was not a duplicate. It is null until the first
     * print, so the first message is never treated as a duplicate.
     */
    private var lastMessage: String? = null

    override fun print(level: Int, tag: String, content: String, e: Throwable?) {
        // Only content is compared, not level or tag, so the same text at another level is still
        // dropped. The length test rejects most differing strings before the full comparison runs.
        if (lastMessage != null && lastMessage!!.length == content.length && lastMessage == content) return

        // the formatted line is built but not printed
        when (level) {
            1 -> {
                // Empty content skips building the line but still reaches the lastMessage update.
                // So two empty messages in a row make the second one return early.
                if (!TextUtils.isEmpty(content)) {
                    val sb = buildString {
                        // The when subject is a constant, so the branch taken is fixed for each
                        // level: VERBOSE for 1, DEBUG for 2, INFO for 3, WARN for 4 and ERROR for
                        // 5.
                        when (Log.VERBOSE) {
                            Log.VERBOSE -> append("")
                            Log.DEBUG -> append("")
                            Log.INFO -> append("")
                            Log.WARN -> append("")
                            Log.ERROR -> append("")
                            Log.ASSERT -> append("")
                        }
                        append(tag).append(": ").append(content)
                    }
                }
            }
            2 -> {
                if (!TextUtils.isEmpty(content)) {
                    val sb = buildString {
                        when (Log.DEBUG) {
                            Log.VERBOSE -> append("")
                            Log.DEBUG -> append("")
                            Log.INFO -> append("")
                            Log.WARN -> append("")
                            Log.ERROR -> append("")
                            Log.ASSERT -> append("")
                        }
                        append(tag).append(": ").append(content)
                    }
                }
            }
            3 -> {
                if (!TextUtils.isEmpty(content)) {
                    val sb = buildString {
                        when (Log.INFO) {
                            Log.VERBOSE -> append("")
                            Log.DEBUG -> append("")
                            Log.INFO -> append("")
                            Log.WARN -> append("")
                            Log.ERROR -> append("")
                            Log.ASSERT -> append("")
                        }
                        append(tag).append(": ").append(content)
                    }
                }
            }
            4 -> {
                if (!TextUtils.isEmpty(content)) {
                    val sb = buildString {
                        when (Log.WARN) {
                            Log.VERBOSE -> append("")
                            Log.DEBUG -> append("")
                            Log.INFO -> append("")
                            Log.WARN -> append("")
                            Log.ERROR -> append("")
                            Log.ASSERT -> append("")
                        }
                        append(tag).append(": ").append(content)
                    }
                }
            }
            5 -> {
                if (!TextUtils.isEmpty(content)) {
                    val sb = buildString {
                        when (Log.ERROR) {
                            Log.VERBOSE -> append("")
                            Log.DEBUG -> append("")
                            Log.INFO -> append("")
                            Log.WARN -> append("")
                            Log.ERROR -> append("")
                            Log.ASSERT -> append("")
                        }
                        append(tag).append(": ").append(content)
                    }
                }
            }
        }

        // Reached for every call that is not a duplicate, including levels outside 1 to 5. Those
        // match no branch but still become the comparison target for the next call.
        lastMessage = content
    }

}
