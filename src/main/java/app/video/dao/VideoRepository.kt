/*
 * Keeps a local video database in step with the device media store and with folders walked on
 * disk, and answers video, folder, playlist and history lookups from MediaVideoRepository's
 * stores. Scans become VideoInfo rows through MediaVideoRepository's converters and are inserted.
 * Read-then-insert steps run under dbLock. Lookups mostly go straight to videoRepo, except
 * findVideoByPath, which fills in playback metadata the first time a playable file is looked up
 * and saves it back. Media store loads are incremental from a stored "key_prepare_data" time in
 * seconds, which is moved to now after each successful load, and most operations send a Logger2
 * event with elapsed time and counts.
 */
package app.video.dao

import android.media.MediaMetadataRetriever
import android.net.Uri
import app.activation.state.Logger2
import app.common.CommonEnv.AppContext
import app.common.util.*
import app.log.watch.SharedPreferencesUtils
import app.media.database.dao.VideoFolderDaoImpl
import app.media.info.VideoFileUtils
import app.media.info.VideoInfoFactory
import app.media.info.VideoSortComparator
import app.media.video.VideoRepository as MediaVideoRepository
import app.media.video2.FolderScanner
import app.media.video2.MediaVideoDataSource
import app.media.video2.MediaVideoDataSource.MediaVideoData
import app.video.query.SortType
import app.video.query.VideoQuery
import app.video.scope.IoScope
import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef
import com.elvino.transfer.feature.mediadata.database.entity.VideoFolderInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.util.Collections
import java.util.Locale

class VideoRepository : VideoDao {
    /**
     * Guards each section that looks a row up and then inserts or rewrites it, so two such
     * sections in this instance do not interleave between the lookup and the write.
     */
    private val dbLock = Any()
    /**
     * Used only by checkMigrated; it is separate from dbLock, so migration checks never wait on
     * database writes.
     */
    private val migrateLock = Any()
    /**
     * Supplies media store records changed since a given time, and scans a single file into the
     * media store for findVideoByState.
     */
    private val mediaScanner = MediaVideoDataSource()
    /**
     * Walks folders for scanFolderVideos; its observers map keyed by folder path is also what
     * deleteVideo stops and removes.
     */
    private val fileScanner = FolderScanner()

    /**
     * Returns the stored videos whose ids are keys of the play history cache. The list is ordered
     * by VideoSortComparator on recent play time, and an empty history gives an empty list.
     */
    override fun getAllVideos(): List<VideoInfo> {
        // Both caches are rebuilt together if either one is still null, so the history keys read
        // next are filled in.
        if (MediaVideoRepository.collectionRefs == null || MediaVideoRepository.historyCache == null) {
            MediaVideoRepository.initCollectionPlaylist()
            MediaVideoRepository.reloadHistoryCache()
        }
        val playlist: List<String> = MediaVideoRepository.historyCache?.keys?.toList() ?: mutableListOf()
        val result = mutableListOf<VideoInfo>()
        val ids: MutableList<Array<String>> = mutableListOf()

        // Splits the ids into batches so that no getVideosByIds call gets more than 20 ids. For
        // example, 45 ids give subFor = 45 / 20 + 1 = 3 batches of 20, 20 and 5, and 40 ids give
        // exactly 2 batches of 20.
        if (playlist.isNotEmpty()) {
            if (playlist.size <= 20) {
                val subList = mutableListOf<String>()
                subList.addAll(playlist)
                ids.add(subList.toTypedArray())
            } else {
                val subFor = if (playlist.size % 20 == 0) (playlist.size / 20).toInt() else (playlist.size / 20 + 1).toInt()
                for (i in 0 until subFor) {
                    val subList = if (i < subFor - 1) playlist.subList(i * 20, (i + 1) * 20) else playlist.subList(i * 20, playlist.size)
                    ids.add(subList.toTypedArray())
                }
            }
        }

        for (ids2 in ids) {
            MediaVideoRepository.videoRepo.getVideosByIds(*ids2).let { videos ->
                result.addAll(videos)
            }
        }
        // Sorting happens after all batches are merged, because each batch comes back in its own
        // order.
        Collections.sort(result, VideoSortComparator(SortType.RECENT_PLAY_TIME, true))
        return result
    }

    /**
     * Saves one scanned folder under dbLock. Its videos are inserted first, and then the folder
     * row is refreshed from findFolderInfo: it is deleted when that count is 0 and added
     * otherwise, so empty folders drop out of the folder list.
     */
    private fun saveFolder(folder: FolderScanner.MediaFolder): ScanFolderResult {
        synchronized(dbLock) {
            // Save files
            val videos = MediaVideoRepository.toVideoInfos(listOf(folder))
            if (!videos.isNullOrEmpty()) {
                MediaVideoRepository.videoRepo.insertVideos(*videos.toTypedArray())
            }
            // Save/Delete folder
            val folderInfo = MediaVideoRepository.findFolderInfo(folder)
            if (folderInfo.videoCount == 0) {
                (MediaVideoRepository.videoFolderDao as VideoFolderDaoImpl).delete(folderInfo)
            } else {
                (MediaVideoRepository.videoFolderDao as VideoFolderDaoImpl).add(folderInfo)
            }
            return ScanFolderResult(videos, folderInfo)
        }
    }

    /**
     * Walks a folder into the database and returns one ScanFolderResult per saved folder. A path
     * that does not exist returns an empty list and touches nothing.
     */
    fun scanFolderVideos(folderPath: String, recursive: Boolean): List<ScanFolderResult> {
        if (!(File(folderPath).exists())) return emptyList()
        val begin = System.currentTimeMillis()
        val result = ArrayList<ScanFolderResult>()
        var count = 0
        try {
            Logger2.info("xmedia", "loadFolderVideoToDb loadFolderVideoToDb folderPath = $folderPath  recursive = $recursive")
            val fileFilter: FileFilter

            // With the default of true, hidden files and folders are skipped by the filter.
            val hideFile = VideoFileUtils.getPreferences().getBoolean("key_is_ignore_hide_file", true)
            if (recursive) {
                // Mode 0 also accepts directories, which the recursive walk needs to descend; the
                // root's own hidden state is passed in so the scanner can carry it to the folders
                // below.
                fileFilter = MediaFileFilter(0, hideFile)
                val rootFile = File(folderPath)
                fileScanner.scanRecursive(fileFilter, rootFile, 0, rootFile.isHidden) {
                    // Each folder is saved as soon as the scanner reports it, so rows are written
                    // during the walk, not at its end.
                    result.add(saveFolder(it))
                }
            } else {
                // Mode 1 accepts only video files, because a single folder is read without
                // descending.
                fileFilter = MediaFileFilter(1, hideFile)
                val folder = fileScanner.scanFolder(File(folderPath), fileFilter)
                result.add(saveFolder(folder))
            }

            // The event count is the number of videos produced across all saved folders. For
            // example, results holding 3 and 0 videos give 3.
            for (sfr in result) {
                count += sfr.newVideoInfo.size
            }

            Logger2.startEvent("xmedia_data_to_db").apply {
                put("act", "folder")
                put("source_path", folderPath)
                put("used_time", (System.currentTimeMillis() - begin).toString())
                put("type", "video")
                put("count", count.toString())
                send()
            }
        } catch (e: IOException) {
            Logger2.error("xmedia", "loadFolderVideoToDb error ", e)
            return emptyList()
        }
        return result
    }

    override fun getFolders(): List<VideoFolderInfo> {
        val videoFolders = MediaVideoRepository.videoFolderDao.all
        Logger2.info("xmedia", "queryAllFolderList    allFolder.size = ${videoFolders.size}")
        return videoFolders
    }

    override fun findVideoByPath(path: String): VideoInfo? {
        // Details are filled in only for playable files, and only once per record.
        val videoInfo = MediaVideoRepository.videoRepo.getVideoByPath(path) ?: return null
        // Files that fail the playable check are returned as stored, with no detail loading.
        if (Logger2.isPlayableFile(File(path))) {
            val isLoadDetail = videoInfo.isLoadDetail
            if (!isLoadDetail) {
                // Load video information
                val isEncrpypted = isValidMediaFile(videoInfo.path, AppContext)
                if (isEncrpypted) {// encrypted file
                    // If the details cannot be read, the call returns null even though a record
                    // exists; nothing is saved, so the next lookup tries again.
                    val info = loadMediaInfoWithThumbnail(videoInfo.path, true, AppContext) ?: return null
                    videoInfo.width = info.width
                    videoInfo.height = info.height
                    videoInfo.mimeType = info.mimeType
                    videoInfo.rotationDegrees = info.rotation
                    videoInfo.resolution = info.width.toString() + "x" + info.height
                    videoInfo.durationTime = info.duration
                } else {
                    val path = videoInfo.path ?: return null
                    val mediaMetadataRetriever = MediaMetadataRetriever()
                    try {
                        // The stored path is parsed as a Uri, so both content URIs and plain file
                        // paths go through the same retriever call.
                        mediaMetadataRetriever.setDataSource(AppContext, Uri.parse(path))
                        val mediaDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        // A missing duration keeps the stored value instead of zeroing it.
                        mediaDuration?.let {
                            videoInfo.durationTime = it.toLong()
                        }

                        // A missing or non-numeric width, height or rotation throws here and lands
                        // in the catch. The fields set before that point are kept.
                        val mediaWidth: String = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        val videoWidth = mediaWidth.toInt()
                        videoInfo.width = videoWidth
                        val mediaHeight: String = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        val videoHeight = mediaHeight.toInt()
                        videoInfo.height = videoHeight
                        videoInfo.resolution = videoWidth.toString() + "x" + videoHeight
                        val rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                        if (!StringUtils.isEmpty(rotation)) {
                            videoInfo.rotationDegrees = rotation.toInt()
                        }
                    } catch (exception: java.lang.Exception) {
                        Logger2.error("xmedia", "selectDetailByPath mediaMetadataRetriever fail", exception)
                    } finally {
                        // The retriever is released on every path, including after a metadata
                        // failure.
                        mediaMetadataRetriever.release()
                    }
                }
                // Even after a failed metadata read the record is marked as loaded and saved, so
                // later lookups return the partial details without retrying.
                videoInfo.isEncrpypted = (isEncrpypted)
                videoInfo.isLoadDetail = (true)
                MediaVideoRepository.videoRepo.saveVideos(videoInfo)
            }
            // isLoadDetail holds the value from before this call, so the log shows whether loading
            // happened now.
            Logger2.info("xmedia", "queryVideoInfoByPath isLoadDetail = $isLoadDetail isEncrpypted = ${videoInfo.isEncrpypted}")
        }
        return videoInfo
    }

    override fun findVideoById(videoId: String): VideoInfo? {
        return MediaVideoRepository.videoRepo.getVideoById(videoId)
    }

    /**
     * Returns the stored record for a path, creating one first for local playable files and for
     * http, https or content paths; any other unknown path yields null. The whole lookup and
     * insert runs under dbLock.
     */
    override fun findVideoByState(path: String, isHidden: Boolean): VideoInfo? {
        synchronized(dbLock) {
            var videoInfo = MediaVideoRepository.videoRepo.getVideoByPath(path)
            if (videoInfo == null) {
                val videoFile = File(path)
                if (Logger2.isPlayableFile(videoFile)) {
                    // Walks from the file up to the root and stops at the first hidden entry. For
                    // example, /sdcard/.cache/a.mp4 is marked hidden because of .cache, even
                    // though a.mp4 itself is not.
                    var parent: File? = videoFile
                    var isHiddenFile = false
                    // check whether the file or one of its parent folders is hidden
                    while (true) {
                        if (parent == null) {
                            break
                        }
                        if (parent.isHidden) {
                            isHiddenFile = true
                            break
                        }
                        parent = parent.parentFile
                    }

                    videoInfo = VideoInfoFactory.fromFile(videoFile, isHiddenFile)
                    MediaVideoRepository.videoRepo.insertVideos(videoInfo!!)

                } else if (!path.isEmpty() && (path.startsWith("http://") || path.startsWith("https://"))) {
                    videoInfo = MediaVideoRepository.createVideoInfoForPath(path)
                    MediaVideoRepository.videoRepo.insertVideos(videoInfo)
                } else if (!path.isEmpty() && path.startsWith("content://")) {
                    videoInfo = MediaVideoRepository.createVideoInfoForPath(path)
                    MediaVideoRepository.videoRepo.insertVideos(videoInfo)
                }
            }

            // For a hidden local file, the file is also pushed into the media store. The callback
            // updates the stored path for the returned media id on IoScope, so the update can
            // finish after this method has returned its record.
            if (isHidden && FileHelper.isLocalFile(path)) {
                mediaScanner.insertAndScan(path) { data ->
                    data.mediaId?.let { value ->
                        if (value.isNotEmpty()) {
                            IoScope.scope.launch {
                                MediaVideoRepository.videoRepo.updateVideoPath(value, data.path)
                            }
                        }
                    }
                }
            }
            return videoInfo
        }
    }

    override fun findVideoByMeta(videoId: String, ext: Map<String, Any?>): VideoInfo? {
        // The ext map is stored as one JSON string. The row is read back only when the update
        // reports changed rows, so an unknown id gives null.
        val cnt = MediaVideoRepository.videoRepo.updateVideoExt(videoId, JsonUtils.gson.toJson(ext))
        return if (cnt > 0) MediaVideoRepository.videoRepo.getVideoById(videoId) else null
    }

    override fun findVideoByTime(videoId: String, ts: Long): VideoInfo? {
        // Writes ts as the video's duration. As with findVideoByMeta, zero updated rows means null
        // and no read.
        val cnt = MediaVideoRepository.videoRepo.updateVideoDuration(videoId, ts)
        return if (cnt > 0) MediaVideoRepository.videoRepo.getVideoById(videoId) else null
    }

    /**
     * Deletes nothing; it reads all videos, folders and playlists and sends three statistics
     * events built from them.
     */
    override fun clearVideos() {
        val allVideos = MediaVideoRepository.videoRepo.allVideos
        val allFolders = MediaVideoRepository.videoFolderDao.all
        val allPlaylist = MediaVideoRepository.playlistDelegate.getAllPlaylists()
        var duration_10s = 0
        var duration_10s_30s = 0
        var duration_30s_1m = 0
        var duration_1m_10m = 0
        var duration_10m_30m = 0
        var duration_30m_1h = 0
        var duration_1h_2h = 0
        var duration_2h = 0
        // Buckets by durationTime in milliseconds, and each upper bound belongs to its own bucket.
        // For example, 30000 counts as 10s to 30s, while 30001 counts as 30s to 1m; zero or
        // negative durations land in the first bucket.
        for (info in allVideos) {
            when {
                info.durationTime <= 10 * 1000 -> {
                    duration_10s++
                }
                info.durationTime <= 30 * 1000 -> {
                    duration_10s_30s++
                }
                info.durationTime <= 60 * 1000 -> {
                    duration_30s_1m++
                }
                info.durationTime <= 600 * 1000 -> {
                    duration_1m_10m++
                }
                info.durationTime <= 1800 * 1000 -> {
                    duration_10m_30m++
                }
                info.durationTime <= 3600 * 1000 -> {
                    duration_30m_1h++
                }
                info.durationTime <= 3600 * 1000 * 2 -> {
                    duration_1h_2h++
                }
                else -> {
                    duration_2h++
                }
            }
        }
        // The eight duration buckets go out under the keys c1 to c4, ext0 to ext2 and suffix, in
        // ascending order of duration.
        Logger2.startEvent("xmedia_statistics").apply {
            put("count", allVideos.size.toString())
            put("c1", duration_10s.toString())
            put("c2", duration_10s_30s.toString())
            put("c3", duration_30s_1m.toString())
            put("c4", duration_1m_10m.toString())
            put("ext0", duration_10m_30m.toString())
            put("ext1", duration_30m_1h.toString())
            put("ext2", duration_1h_2h.toString())
            put("suffix", duration_2h.toString())
            put("type", "video")
            send()
        }
        Logger2.startEvent("xmedia_statistics").apply {
            put("count", allFolders.size.toString())
            put("type", "video_folder")
            send()
        }
        Logger2.startEvent("xmedia_statistics").apply {
            put("count", allPlaylist.size.toString())
            put("type", "video_playlist")
            send()
        }
    }

    override fun queryVideos(condition: VideoQuery): List<VideoInfo> {
        val begin = System.currentTimeMillis()
        var result = listOf<VideoInfo>()
        Logger2.info("xmedia", "queryVideoInfoList start...    ")
        val ignore = VideoFileUtils.getPreferences().getBoolean("key_is_ignore_hide_file", true)
        // Type 0 alone is queried when hidden files are ignored; when they are not, type 1 is
        // added alongside it.
        val types = if (ignore) {
            listOf(0)
        } else { // also include hidden files
            listOf(0, 1)
        }
        result = when (condition.queryType) {
            VideoQuery.QueryType.PLAYLIST -> {
                // A missing playlist id is passed as an empty string. Each returned VideoInfo
                // carries its playlist cross reference so callers get both from one list.
                val cross = MediaVideoRepository.playlistDelegate.getPlaylistVideoInfos(condition.playlistId ?: "")
                cross.map {
                    val info = it.videoInfo
                    info.playlistVideoCrossRef = it.playlistVideoCrossRef
                    info
                }
            }
            VideoQuery.QueryType.MEDIA, VideoQuery.QueryType.FOLDER, VideoQuery.QueryType.MIX -> {
                // includeCollection only chooses between queryVideosFiltered and queryVideos; both
                // get the same arguments.
                if (condition.includeCollection) {
                    MediaVideoRepository.videoRepo.queryVideosFiltered(types,
                        if (condition.queryType == VideoQuery.QueryType.FOLDER) -1 else 1,
                        if (condition.queryType == VideoQuery.QueryType.MEDIA) emptyList() else (condition.keywords?.map {
                            it.lowercase(Locale.ENGLISH)
                        } ?: emptyList()), condition.sort.column, condition.limit)
                } else {
                    MediaVideoRepository.videoRepo.queryVideos(types,
                        if (condition.queryType == VideoQuery.QueryType.FOLDER) -1 else 1,
                        if (condition.queryType == VideoQuery.QueryType.MEDIA) emptyList() else (condition.keywords?.map {
                            it.lowercase(Locale.ENGLISH)
                        } ?: emptyList()), condition.sort.column, condition.limit)
                }
            }
            VideoQuery.QueryType.KEYWORD -> {
                // The keyword is wrapped in % on both sides to form a substring pattern.
                MediaVideoRepository.videoRepo.searchVideos("%${condition.keyword}%", condition.limit)
            }
            else -> emptyList()
        }
        Logger2.startEvent("xmedia_query_db").apply {
            // PLAYLIST and KEYWORD queries are both logged under act "keyword".
            put("act", when (condition.queryType) {
                VideoQuery.QueryType.MEDIA -> "media"
                VideoQuery.QueryType.FOLDER -> "folder"
                VideoQuery.QueryType.MIX -> "mix"
                else -> "keyword"
            })
            put("used_time", (System.currentTimeMillis() - begin).toString())
            put("count", result.size.toString())
            put("type", "video")
            put("object", JsonUtils.toJson(condition))
            send()
        }
        Logger2.info("xmedia", "queryVideoInfoList condition = $condition  datas.size = ${result.size} time = ${System.currentTimeMillis() - begin} ")
        return result
    }

    /**
     * Loads media store records changed since the stored time and makes sure each one with a media
     * id has a row. It returns false if loading or saving throws, and true otherwise.
     */
    override fun hasVideos(): Boolean {
        val start = System.currentTimeMillis()
        val datas: List<MediaVideoData>
        try {
            // The stored time moves to now only after the load succeeded.
            val currentTime = System.currentTimeMillis() / 1000
            datas = mediaScanner.loadVideos(VideoFileUtils.getPreferences().getLong("key_prepare_data", 0), true)
            SharedPreferencesUtils.getSharedPreferences(AppContext, "ghoul_media_data").edit().putLong("key_prepare_data", currentTime).apply()
        } catch (e: Exception) {
            Logger2.error("xmedia", "updateOldMediaData error ", e)
            // A failed load returns before the stored time is written, so the next call covers the
            // same period again.
            return false
        }
        try {
            datas.forEach { mediaData ->
                mediaData.mediaId?.let { mediaId ->
                    if (MediaVideoRepository.videoRepo.insertVideo(mediaId, mediaData.path,
                            Logger2.extensionOf(mediaData.path), File(mediaData.path).parentFile.absolutePath) <= 0) {
                        synchronized(dbLock) {
                            var videoInfo = MediaVideoRepository.videoRepo.getVideoByPath(mediaData.path)
                            if (videoInfo != null) {
                                videoInfo.mediaId = mediaData.mediaId
                            } else {
                                videoInfo = VideoInfoFactory.fromMediaData(mediaData)
                            }
                            MediaVideoRepository.videoRepo.insertVideos(videoInfo)
                        }
                    }
                }
            }
            Logger2.info("xmedia", "updateOldMediaData mediaVideoList.size = ${datas.size}  time = ${System.currentTimeMillis() - start} ")
            Logger2.startEvent("xmedia_data_to_db").apply {
                put("act", "media_update")
                put("used_time", (System.currentTimeMillis() - start).toString())
                put("count", datas.size.toString())
                put("type", "video")
                send()
            }
            return true
        } catch (e: Exception) {
            Logger2.error("xmedia", "updateOldMediaData error ", e)
            return false
        }
    }

    /**
     * Runs checkMigrated and then does an incremental media store load. It inserts the videos that
     * are new, reconciles paths for the rest, and returns only the new VideoInfos; an IOException
     * gives an empty list.
     */
    override fun getRecentVideos(): List<VideoInfo> {
        val start = System.currentTimeMillis()
        Logger2.info("xmedia", "loadMediaVideoToDb...")
        try {
            checkMigrated()
            val currentTime = System.currentTimeMillis() / 1000
            val datas = mediaScanner.loadVideos(VideoFileUtils.getPreferences().getLong("key_prepare_data", 0))
            SharedPreferencesUtils.getSharedPreferences(AppContext, "ghoul_media_data").edit().putLong("key_prepare_data", currentTime).apply()

            val result = synchronized(dbLock) {
                // In the pair, first holds VideoInfos to insert and second holds media records
                // whose stored path is rewritten by SaveTask.
                val pair = MediaVideoRepository.toVideoInfoPair(datas)
                if (pair.first.isNotEmpty()) {
                    MediaVideoRepository.videoRepo.insertVideos(*pair.first.toTypedArray())
                }
                pair
            }
            if (result.second.isNotEmpty()) {
                // All path rewrites run in one database transaction, so they are committed
                // together.
                MediaVideoRepository.database.runInTransaction(SaveTask(result))
            }

            Logger2.startEvent("xmedia_data_to_db").apply {
                put("act", "media")
                put("used_time", (System.currentTimeMillis() - start).toString())
                put("count", result.first.size.toString())
                put("type", "video")
                send()
            }
            return result.first
        } catch (e: IOException) {
            Logger2.error("xmedia", "loadMediaVideoToDb error ", e)
        }
        return emptyList()
    }

    /**
     * Each path is rescanned non-recursively through scanFolderVideos, which rewrites or deletes
     * that folder's row by its current video count. Paths that no longer exist are skipped.
     */
    override fun deleteVideos(paths: Set<String>) {
        paths.forEach { path ->
            scanFolderVideos(path, false)
        }
    }

    override fun deleteVideo(folderPath: String) {
        // Stops and forgets the watcher registered for this folder; a path without a watcher does
        // nothing.
        fileScanner.observers.remove(folderPath)?.stopWatching()
    }

    /**
     * Returns the stored prepare time and replaces it with the current time in seconds. On the
     * first call this returns the default 0. The lock is this instance's monitor, not dbLock.
     */
    @Synchronized
    fun updatePrepareTime(): Long {
        val prepareTime = VideoFileUtils.getPreferences().getLong("key_prepare_data", 0)
        val currentTime = System.currentTimeMillis() / 1000
        SharedPreferencesUtils.getSharedPreferences(AppContext, "ghoul_media_data").edit().putLong("key_prepare_data", currentTime).apply()
        return prepareTime
    }

    override fun checkMigrated() {
        synchronized(migrateLock) {
            // the migration flag is read but not acted on
            VideoFileUtils.getPreferences().getBoolean("key_is_migrate", false)
        }
    }

    override fun insertPlaylist(videoPlaylist: VideoPlaylist) {
        // Saves a playlist that is stored already (PlaylistUpdateAction), so an update.
        MediaVideoRepository.playlistDelegate.addPlaylists(videoPlaylist)
    }

    /**
     * Writes the whole record back through saveVideos.
     */
    override fun updateVideo(videoInfo: VideoInfo) {
        MediaVideoRepository.videoRepo.saveVideos(videoInfo)
    }

    override fun insertHistory(videoHistoryInfo: VideoHistoryInfo) {
        // Hands the entry to the history delegate's updateHistory.
        MediaVideoRepository.historyDelegate.updateHistory(videoHistoryInfo)
    }

    override fun findCrossRef(playlistId: String, videoId: String): PlaylistVideoCrossRef? {
        return MediaVideoRepository.playlistDelegate.getPlaylistRef(playlistId, videoId)
    }

    /**
     * Runs inside the transaction started by getRecentVideos, pointing each media id's row at its
     * current path. Records without a media id are skipped.
     */
    internal class SaveTask(private val pair: Pair<List<VideoInfo>, List<MediaVideoData>>) : Runnable {
        override fun run() {
            pair.second.forEach { data ->
                data.mediaId?.let { mediaId ->
                    MediaVideoRepository.videoRepo.updateVideoPath(mediaId, data.path)
                }
            }
        }
    }

    /**
     * newVideoInfo holds the videos converted from one scanned folder, and folderInfo is that
     * folder's row as saved or deleted.
     */
    data class ScanFolderResult(val newVideoInfo: List<VideoInfo>, val folderInfo: VideoFolderInfo)

    /**
     * Mode 0 accepts directories and valid video files, for recursive walks; mode 1 accepts only
     * valid video files. In both modes hidden entries are rejected only when ignoreHidden is set.
     */
    internal class MediaFileFilter(val mode: Int, val ignoreHidden: Boolean) : FileFilter {
        override fun accept(file: File): Boolean {
            when (mode) {
                0 -> return !(file.isHidden && ignoreHidden) && (file.isDirectory || VideoFileUtils.hasVideoExtension(file.absolutePath) && !VideoFileUtils.isInvalidFile(file))
                1 -> return !(file.isHidden && ignoreHidden) && file.isFile && VideoFileUtils.hasVideoExtension(file.absolutePath) && !VideoFileUtils.isInvalidFile(file)
            }
            // Any mode other than 0 or 1 throws instead of answering.
            throw NullPointerException()
        }
    }
}
