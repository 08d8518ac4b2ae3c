package app.player.util.text

import app.common.FileUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A byte count as text, as the file lists show sizes (FileUtils.formatBytes). */
fun Long.formatSize(): String = FileUtils.formatBytes(toDouble())

/** A time in milliseconds as text in the given SimpleDateFormat pattern. */
fun Long.formatTime(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))
