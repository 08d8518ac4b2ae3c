/*
 * Declares the video, folder, history and playlist reads and writes that the video list manager
 * makes through its VideoRepository instance.
 */
package app.video.dao

import app.video.query.VideoQuery
import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef
import com.elvino.transfer.feature.mediadata.database.entity.VideoFolderInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist

interface VideoDao {

    /**
     * updateHistory uses this once, to build its in-memory history list.
     */
    fun getAllVideos(): List<VideoInfo>

    fun getRecentVideos(): List<VideoInfo>

    fun getFolders(): List<VideoFolderInfo>

    /**
     * A null result makes updateHistory stop after the history row is stored.
     */
    fun findVideoById(videoId: String): VideoInfo?

    fun findVideoByPath(path: String): VideoInfo?

    fun insertPlaylist(playlist: VideoPlaylist)

    /**
     * Called before the video lookup, so the history is kept even for unknown ids.
     */
    fun insertHistory(history: VideoHistoryInfo)

    fun hasVideos(): Boolean

    fun updateVideo(videoInfo: VideoInfo)

    /**
     * loadVideos passes a MIX query carrying the sort type and direction read from preferences.
     */
    fun queryVideos(query: VideoQuery): List<VideoInfo>

    fun findCrossRef(playlistId: String, videoId: String): PlaylistVideoCrossRef?

    fun deleteVideos(videoIds: Set<String>)

    fun deleteVideo(videoId: String)

    fun clearVideos()

    fun checkMigrated()

    fun findVideoByMeta(type: String, time: Map<String, Any?>): VideoInfo?

    fun findVideoByState(state: String, id: Boolean): VideoInfo?

    fun findVideoByTime(headId: String, filePath: Long): VideoInfo?

}
