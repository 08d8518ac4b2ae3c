package app.common

import java.util.concurrent.TimeUnit

/**
 * Formats a duration as HH:mm:ss; a positive duration under one second counts as one second.
 */
object TimeFormatter {
@JvmStatic
fun formatDuration(duration: Long, unit: TimeUnit): String {
  // 90 s gives 00:01:30. Hours never wrap, so 90000 s gives 25:00:00.
  val value: Int = if (duration > 0 && unit.toSeconds(duration) == 0L) {
    1
  } else {
    unit.toSeconds(duration).toInt()
  }
  val second: Int = (value % 60)
  val minute: Int = (value / 60 % 60)
  val hour: Int = (value / 3600)
  return String.format("%02d:%02d:%02d", hour, minute, second)
}
}
