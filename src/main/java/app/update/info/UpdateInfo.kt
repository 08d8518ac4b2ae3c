package app.update.info

/**
 * versionName and versionCode are plain parameters, not properties, so neither value is kept.
 */
class UpdateInfo(
  versionName: String,
  versionCode: Long,
  var title: String,
  val description: String,
  var banner: String?,
  var forceUpdate: Boolean
)
