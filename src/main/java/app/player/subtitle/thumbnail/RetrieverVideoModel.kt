/*
 * Describes one thumbnail request: a video path, a time, a position, and the session and size to
 * extract with.
 */
package app.player.subtitle.thumbnail

class RetrieverVideoModel(
    val path: String,
    val timeMs: Long,
    val position: Int,
    val sessionTag: String,
    val width: Int,
    val height: Int,
) {

    /**
     * Only path, timeMs and position are compared, so requests that differ only in session or size
     * are equal and share a hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as RetrieverVideoModel
        if (path != other.path) return false
        if (timeMs != other.timeMs) return false
        if (position != other.position) return false
        return true
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + timeMs.hashCode()
        result = 31 * result + position
        return result
    }

    override fun toString(): String {
        return "RetrieverVideoModel(path='$path', timeMs=$timeMs, position=$position)"
    }


}
