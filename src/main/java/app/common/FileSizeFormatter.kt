/*
 * Turns byte counts into readable sizes using 1024-based KB, MB and GB thresholds and a "#.00"
 * pattern with two decimals. It returns either one string for a file on disk or a separate number
 * and unit.
 */
package app.common

import java.io.File
import java.text.DecimalFormat

/**
 * 格式化字节以字符串
 */
object FileSizeFormatter {

    /**
     * Only regular files are measured; an existing directory gives an empty string and a missing
     * path gives "0BT". For example, 1536 bytes is 1.5 KB and prints "1.50KB".
     */
    fun formatFileSize(file: File): String {
        if (file.exists() && file.isFile) {
            val length = file.length()
            val df = DecimalFormat("#.00")
            val fileSizeString: String
            if (length < 1024) {
                fileSizeString = df.format(length.toDouble()) + "BT"
            } else if (length < 1048576) {
                fileSizeString = df.format(length.toDouble() / 1024) + "KB"
            } else if (length < 1073741824) {
                fileSizeString = df.format(length.toDouble() / 1048576) + "MB"
            } else {
                fileSizeString = df.format(length.toDouble() / 1073741824) + "GB"
            }
            return fileSizeString
        } else if (file.exists() && file.isDirectory) {
            return ""
        } else {
            return "0BT"
        }
    }

    /**
     * Zero is special-cased to ("0", "MB"). Otherwise, for example, 3145728 gives ("3.00", "MB"),
     * and negative sizes fall into the byte branch.
     */
    fun splitSize(size: Long): Pair<String,String> {
        val first: String
        val second: String
        val df = DecimalFormat("#.00")
        if (size == 0L) {
            first = "0"
            second = "MB"
        } else if (size < 1024) {
            first = df.format(size.toDouble())
            second = "BT"
        } else if (size < 1048576) {
            first = df.format(size.toDouble() / 1024)
            second = "KB"
        } else if (size < 1073741824) {
            first = df.format(size.toDouble() / 1048576)
            second = "MB"
        } else {
            first = df.format(size.toDouble() / 1073741824)
            second = "GB"
        }
        return Pair(first, second)
    }
}
