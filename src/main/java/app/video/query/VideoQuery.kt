package app.video.query

/**
 * A video list query for VideoDao.queryVideos: what to list and in which order. keywords are the
 * parent folders of a FOLDER query, keyword the text of a KEYWORD search, limit the row limit
 * (-1: all).
 */
data class VideoQuery(
    val queryType: QueryType,
    val sort: SortType,
    val isDesc: Boolean,
    val keywords: List<String>?,
    val playlistId: String?,
    val keyword: String? = null,
    val includeCollection: Boolean = false,
    val limit: Int = -1
) {
    enum class QueryType { MEDIA, FOLDER, MIX, KEYWORD, PLAYLIST }
}
