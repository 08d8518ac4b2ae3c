package app.subtitle.model

/**
 * One online subtitle found by a search: url is its gzip download, extension its format
 * ("srt"), time the length of the film it was timed for in ms (0 when unknown).
 */
data class SubtitleEntry(
    val title: String?,
    val author: String?,
    val size: String?,
    val url: String,
    val extension: String?,
    val time: Long
)
