package app.update.info

/**
 * lastVerName and timestamp are plain parameters, not properties, so neither value is kept.
 */
class UpdateInfo(
  lastVerName: String,
  timestamp: Long,
  var title: String,
  val description: String,
  var banner: String?,
  var forceUpdate: Boolean
)
