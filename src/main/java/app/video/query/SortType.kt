package app.video.query

/**
 * Orders of the video lists; column is the video_info column a query sorts on.
 */
enum class SortType(val column: String) {
    DATE("date_modify"),
    SIZE("size"),
    TITLE("title"),
    DURATION("duration_time"),
    RECENT_PLAY_TIME("play_time"),
    ADD_DATE("addDate")
}
