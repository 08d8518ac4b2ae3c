/*
 * Keeps the app's shared video lists as LiveData and keeps them in step with the database behind
 * dao. loadVideos reads the sort settings from preferences, queries every video and posts the
 * result. updateFolderList and updateHistory write through dao on IoScope, then post fresh data.
 * updateVideos is the common refresh path: it swaps changed VideoInfo entries, matched by
 * equality, into each list it reaches and posts only the lists where something was replaced.
 * folderVideos, the history list, is built on the first history update and is only changed while
 * historyMutex is held.
 */
package app.mediadata.datamanager.task

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import app.media.info.VideoFileUtils
import app.media.info.VideoSortComparator
import app.video.dao.VideoDao
import app.video.dao.VideoRepository
import app.base.common.module.media.state.LoadState
import app.video.query.SortType
import app.video.query.VideoQuery
import app.video.query.VideoQuery.QueryType
import app.video.scope.IoScope
import com.elvino.transfer.feature.mediadata.database.entity.MultiVideoFolder
import com.elvino.transfer.feature.mediadata.database.entity.VideoFolderInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist
import com.elvino.transfer.feature.mediadata.datamanager.FolderVideoStatusLiveData
import com.elvino.transfer.feature.mediadata.datamanager.PlaylistListLiveData
import com.elvino.transfer.feature.mediadata.datamanager.PlaylistVideoStatusLiveData
import com.elvino.transfer.feature.mediadata.datamanager.SearchListLiveData
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The name the player and its lists use for VideoDataManager. */
typealias VideoListManager = VideoDataManager

/**
 * 列表观察者管理
 *
 */
object VideoDataManager {

    /** The player's callers reach the manager as VideoListManager.instance. */
    val instance get() = this

    /**
     * The single data access object that every query and write in this manager goes through.
     */
    val dao: VideoDao = VideoRepository()

    val videoCache = VideoCache()

    /** Videos by path: the player puts the one it opened, SelectDetailByPathTask takes it once. */
    class VideoCache : ConcurrentHashMap<String, VideoInfo>() {
        // Entries without a path are skipped, and a later video with the same path replaces the
        // earlier one.
        fun update(info: VideoInfo) {
            info.path?.let { put(it, info) }
        }
    }

    val pendingJobs = ConcurrentHashMap<String, Job>()

    val mainLiveData by lazy { MutableLiveData<LoadState>() }

    // 所有视频列表
    val folderLiveData by lazy { MutableLiveData<List<VideoInfo>>() }

    val playlistLiveData by lazy { MutableLiveData<LoadState>() }

    // 文件夹列表
    val updateLiveData by lazy { MutableLiveData<List<VideoFolderInfo>>() }

    // 搜索结果
    val searchVideoList by lazy { SearchListLiveData() }

    // 播放列表分组
    val playListList by lazy { PlaylistListLiveData() }

    // 文件夹集合
    val folderMap by lazy { LinkedHashMap<MultiVideoFolder, MutableLiveData<List<VideoInfo>>>() }

    val observerMap by lazy { LinkedHashMap<Any, FolderVideoStatusLiveData>() }

    /**
     * updateVideos refreshes each list here, and what it posts first passes through a
     * PlaylistUpdateAction built from that map entry.
     */
    val callbackMap by lazy { LinkedHashMap<String, MutableLiveData<List<VideoInfo>>>() }

    val historyMap by lazy { LinkedHashMap<Any, PlaylistVideoStatusLiveData>() }

    // 断点记录列表
    val countLiveData by lazy { MutableLiveData<List<VideoInfo>>() }

    // 视频列表加载状态
    val statusLiveData by lazy { MutableLiveData<LoadState>() }

    // 断点记录
    private var folderVideos: List<VideoInfo>? = null

    /**
     * Serialises updateHistory coroutines, so folderVideos is loaded once and two concurrent
     * updates cannot overwrite each other's change to the list.
     */
    private val historyMutex = Mutex()

    var searchJob: Job? = null

    // 加载所有视频信息
    fun loadVideos(): List<VideoInfo> {
        val prefs = VideoFileUtils.getPreferences()
        // Stored 1, 2 or 3 select size, title or duration; 0, a missing key or any other number
        // such as 5 falls back to DATE.
        val sortType = when (prefs.getInt("key_sort_type", 0)) {
            1 -> SortType.SIZE
            2 -> SortType.TITLE
            3 -> SortType.DURATION
            else -> SortType.DATE
        }
        // Descending is the default when the key was never written.
        val isDesc = VideoFileUtils.getPreferences().getBoolean("key_is_desc", true)
        val videos = dao.queryVideos(VideoQuery(QueryType.MIX, sortType, isDesc, null, null))
        // postValue lets this run off the main thread; the same list is also returned to the
        // caller.
        folderLiveData.postValue(videos)
        return videos
    }

    fun updateFolderList(filesPath: Set<String>?) {
        IoScope.scope.launch {
            // A null or empty set does nothing, so no delete and no folder refresh are posted.
            filesPath?.takeIf { it.isNotEmpty() }?.let {
                dao.deleteVideos(it)
                updateLiveData.postValue(dao.getFolders())
            }
        }
    }

    /**
     * The dao lookup blocks, so callers must not be on the main thread.
     */
    @WorkerThread
    fun getVideoByPath(path: String): VideoInfo? {
        return dao.findVideoByPath(path)
    }

    fun updateHistory(videoHistoryInfo: VideoHistoryInfo) {
        IoScope.scope.launch {
            // The history row is stored first; if its video is not found, the coroutine ends with
            // the history saved but no list touched.
            val history = videoHistoryInfo.apply { dao.insertHistory(this) }
            val videoInfo = dao.findVideoById(history.videoId) ?: return@launch
            historyMutex.withLock {
                // The first update loads every video and posts REFRESHING, the list, then DONE, so
                // observers see the load happen.
                if (folderVideos == null) {
                    statusLiveData.postValue(LoadState.REFRESHING)
                    folderVideos = dao.getAllVideos().toMutableList()
                    countLiveData.postValue(folderVideos)
                    statusLiveData.postValue(LoadState.DONE)
                }
                // Works on a copy, so the list already posted to countLiveData is never changed in
                // place.
                val list = folderVideos?.toMutableList() ?: mutableListOf()
                val index = list.indexOf(videoInfo)
                if (index >= 0) {
                    list[index] = videoInfo
                } else {
                    list.add(videoInfo)
                }
                // The merged list is re-sorted by recent play time before it is published.
                folderVideos = list.apply { sortWith(VideoSortComparator(SortType.RECENT_PLAY_TIME, true)) }
                // Still runs under the lock, so the refresh sees this update's folderVideos.
                updateVideos(videoInfo)
            }
        }
    }

    /**
     * A null or empty list posts nothing; otherwise the processor's flag decides, and postProcess,
     * when given, gets the processed list plus the target LiveData and its result is posted
     * instead.
     */
    fun postFilteredList(
        liveData: MutableLiveData<List<VideoInfo>>,
        list: List<VideoInfo>?,
        processor: (List<VideoInfo>) -> Pair<Boolean, List<VideoInfo>>,
        postProcess: ((List<VideoInfo>, MutableLiveData<List<VideoInfo>>) -> List<VideoInfo>)? = null
    ) {
        list?.takeIf { it.isNotEmpty() }?.let { source ->
            val (shouldPost, processedList) = processor(source)
            if (shouldPost) {
                liveData.postValue(postProcess?.invoke(processedList, liveData) ?: processedList)
            }
        }
    }

    fun updateVideos(vararg videos: VideoInfo) {
        // The all-videos list is only refreshed when at least one given video has a non-empty
        // mediaId.
        val hasMediaId = videos.any { !it.mediaId.isNullOrEmpty() }
        // Copies the list and replaces every element equal to a given video. Example: [A, B, C]
        // with B' equal to B gives ([A, B', C], true); with an unmatched D it gives false and
        // nothing is posted.
        val videosToUpdate: (List<VideoInfo>) -> Pair<Boolean, List<VideoInfo>> = { videoList ->
            videoList.toMutableList().let { mutableList ->
                var modified = false
                videos.forEach { targetVideo ->
                    val index = mutableList.indexOf(targetVideo)
                    if (index >= 0) {
                        mutableList[index] = targetVideo
                        modified = true
                    }
                }
                Pair(modified, mutableList)
            }
        }
        // A set, so a folder whose folderPaths hold several videos' parentFolder is refreshed
        // once.
        val targetFolders = mutableSetOf<MultiVideoFolder>()
        videos.forEach { video ->
            folderMap.keys.forEach { folder ->
                if (folder.folderPaths.contains(video.parentFolder)) {
                    targetFolders.add(folder)
                }
            }
        }
        if (hasMediaId) {
            postFilteredList(folderLiveData, folderLiveData.value?.toMutableList(), videosToUpdate)
        }

        if (targetFolders.isNotEmpty()) {
            targetFolders.forEach { folder ->
                folderMap[folder]?.let { liveData ->
                    postFilteredList(liveData, liveData.value?.toMutableList(), videosToUpdate)
                }
            }
        }

        searchVideoList.value?.takeIf { it.isNotEmpty() }?.let {
            postFilteredList(searchVideoList, it.toMutableList(), videosToUpdate)
        }

        val countListValue = countLiveData.value
        // When the posted history list is null or empty, it is refreshed only if folderVideos'
        // size differs. Null versus null, or 0 versus 0, skips; null versus three items tries to
        // post.
        if (countListValue.isNullOrEmpty()) {
            if (folderVideos?.size != countListValue?.size) {
                postFilteredList(countLiveData, folderVideos, videosToUpdate)
            }
        } else {
            postFilteredList(countLiveData, folderVideos, videosToUpdate)
        }

        // Each registered list is refreshed on its own.
        callbackMap.forEach { entry ->
            postFilteredList(
                entry.value,
                entry.value.value?.toMutableList(),
                videosToUpdate,
                postProcess = PlaylistUpdateAction(entry)::invoke)
        }
    }

    /** Scans the device's videos into the database, then reloads the lists (RefreshHomeVideoTask). */
    suspend fun scanVideos(preload: Boolean, startTime: Long, action: String) =
        RefreshHomeVideoTask(preload, startTime, action).run()
}
