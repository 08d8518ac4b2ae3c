package app.mediadata.datamanager.task

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.common.module.media.state.LoadState
import app.common.CommonEnv
import app.media.info.VideoFileUtils
import app.player.config.PlayerVideoInfo
import app.player.db.SelectOrAddVideoInfoCoroutine
import app.player.db.VideoDataUpdater
import app.video.dao.VideoRepository as VideoDaoRepository
import app.video.query.SortType
import app.video.query.VideoQuery
import app.video.query.VideoQuery.QueryType
import app.media.video.VideoRepository
import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Through the app's VideoDataManager: folder scan, video list, history (resume), playlists. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoDataManagerTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Room refuses queries on the main thread; the app runs them on IoScope. */
    private fun <T> io(block: suspend () -> T): T = Executors.newSingleThreadExecutor().let { e ->
        try { e.submit<T> { runBlocking { block() } }.get() } finally { e.shutdown() }
    }

    /** Waits for the manager's IoScope work to post a value that passes the check. */
    private fun <T> await(live: LiveData<T>, check: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.takeIf(check)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no matching value, last: ${live.value}")
    }

    private fun movies() = File(app.filesDir, "Movies").apply {
        mkdirs()
        File(this, "trip.mp4").writeBytes(ByteArray(20_000))
        File(this, "beach.mkv").writeBytes(ByteArray(30_000))
        File(this, "notes.txt").writeBytes(ByteArray(20_000))
        File(this, "tiny.mp4").writeBytes(ByteArray(100))
    }

    @Before
    fun setUp() {
        CommonEnv.context = app
        io {
            VideoRepository.database.clearAllTables()
            VideoRepository.historyCache = null
            VideoRepository.collectionRefs = null
        }
        // The manager's LiveData are one per process: a value that an earlier test left would stand in for this test's,
        // and a post that an earlier test's end dropped from the main looper would hold back every later post.
        fun <T> MutableLiveData<T>.reset() {
            LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }
                .set(this, LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null))
            value = null
        }
        VideoDataManager.updateLiveData.reset()
        VideoDataManager.mainLiveData.reset()
        VideoDataManager.folderLiveData.reset()
        VideoDataManager.countLiveData.reset()
        VideoDataManager::class.java.getDeclaredField("folderVideos").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun scansAFolderListsItsVideosAndResumesFromHistory() {
        val dir = movies()
        VideoDataManager.updateFolderList(setOf(dir.absolutePath))
        val folders = await(VideoDataManager.updateLiveData) { it.isNotEmpty() }
        assertEquals(listOf(2), folders.map { it.videoCount })

        io { VideoDataManager.scanVideos(false, System.currentTimeMillis(), "home_video") }
        assertEquals(LoadState.DONE, await(VideoDataManager.mainLiveData) { true })
        val listed = await(VideoDataManager.folderLiveData) { it.size == 2 }
        assertEquals(setOf("trip", "beach"), listed.map { it.title }.toSet())

        val trip = listed.first { it.title == "trip" }
        VideoListManager.instance.updateHistory(VideoHistoryInfo(trip.id, currentPos = 42_000L))
        val recent = await(VideoDataManager.countLiveData) { it.isNotEmpty() }
        assertEquals(listOf(trip.id), recent.map { it.id })
        assertEquals(42_000L, recent[0].historyInfo!!.currentPos)

        val detail = io { SelectDetailByPathTask(trip.path!!, 0L).run() }!!
        assertEquals(trip.id, detail.id)
        assertTrue(detail.isLoadDetail)
        assertNull(io { SelectDetailByPathTask(File(dir, "gone.mp4").path, 0L).run() })
    }

    @Test
    fun anUpdatedVideoReachesItsPlaylistAndAStaleLastPlayedVideoIsCleared() {
        val dir = movies()
        io { VideoDataManager.dao.deleteVideos(setOf(dir.absolutePath)) }
        val trip = io { VideoDataManager.dao.findVideoByPath(File(dir, "trip.mp4").path) }!!
        val playlist = VideoPlaylist("p1", "Road trip", "", lastPlayVideoId = "left-the-list")
        io {
            VideoRepository.playlistDelegate.addPlaylist(playlist)
            VideoRepository.playlistDelegate.addPlaylistRefs(PlaylistVideoCrossRef("p1", trip.id, playOrder = 3))
        }
        VideoDataManager.playListList.value = listOf(playlist)
        VideoDataManager.callbackMap["p1"] = MutableLiveData(listOf(trip))

        io { VideoDataManager.updateVideos(trip.copy(title = "renamed")) }
        val posted = await(VideoDataManager.playListList) { it[0].videoList != null }[0]
        assertEquals(listOf("renamed"), posted.videoList!!.map { it.title })
        assertEquals(3, posted.videoList!![0].playlistVideoCrossRef!!.playOrder)
        assertNull(posted.lastPlayVideoId)
        assertNull(io { VideoRepository.playlistDelegate.getAllPlaylists() }.first { it.id == "p1" }.lastPlayVideoId)
        VideoDataManager.callbackMap.clear()
    }

    @Test
    fun queriesFilterByFolderAndTitleHiddenFoldersOnlyWhenAskedAndEmptiedFoldersLeave() {
        val movies = movies()
        val clips = File(app.filesDir, "Clips").apply { mkdirs() }
        val holiday = File(clips, "holiday.mp4").apply { writeBytes(ByteArray(20_000)) }
        File(movies, ".private").mkdirs()
        File(movies, ".private/secret.mp4").writeBytes(ByteArray(20_000))
        val dao = VideoDataManager.dao as VideoDaoRepository
        fun titles(query: VideoQuery) = io { dao.queryVideos(query) }.map { it.title }.toSet()
        fun query(type: QueryType, folders: List<String>? = null, keyword: String? = null) =
            VideoQuery(type, SortType.TITLE, false, folders, null, keyword)

        io { dao.scanFolderVideos(movies.path, true); dao.deleteVideos(setOf(clips.path)) }
        assertEquals(setOf("trip", "beach", "holiday"), titles(query(QueryType.MIX)))
        assertEquals(setOf("holiday"), titles(query(QueryType.FOLDER, listOf(clips.path.uppercase()))))
        assertEquals(setOf("trip"), titles(query(QueryType.KEYWORD, keyword = "rip")))

        VideoFileUtils.getPreferences().edit().putBoolean("key_is_ignore_hide_file", false).commit()
        io { dao.scanFolderVideos(movies.path, true) }
        assertEquals(setOf("trip", "beach", "holiday", "secret"), titles(query(QueryType.MIX)))
        VideoFileUtils.getPreferences().edit().clear().commit()
        assertEquals(setOf("trip", "beach", "holiday"), titles(query(QueryType.MIX)))

        holiday.delete()
        VideoDataManager.updateFolderList(setOf(clips.path))
        val left = await(VideoDataManager.updateLiveData) { it.size == 2 }.map { it.path }.toSet()
        assertEquals(setOf(movies.path, File(movies, ".private").path), left)
    }

    /** What the player does when it opens a file: the stored record as a PlayerVideoInfo. */
    private fun open(path: String): PlayerVideoInfo? {
        var loaded: PlayerVideoInfo? = null
        val done = Executors.newSingleThreadExecutor().submit {
            runBlocking { SelectOrAddVideoInfoCoroutine(PlayerVideoInfo().apply { audioPath = path }) { loaded = it }.selectOrAddVideoInfo() }
        }
        while (!done.isDone) shadowOf(Looper.getMainLooper()).idle()
        done.get()
        return loaded
    }

    @Test
    fun thePlayerResumesAVideoWhereItsStoredHistoryLeftOff() {
        val path = File(movies(), "beach.mkv").path
        val first = open(path)!!
        assertEquals(0L, first.currentPosition)

        first.currentPosition = 61_000L
        first.subtitlePath = "/sdcard/beach.srt"
        io { VideoDataUpdater.launchVideoUpdate(first).join() }

        // the history write runs on the manager's IoScope: wait until the stored record has it
        val end = System.currentTimeMillis() + 30_000
        var again = open(path)!!
        while (again.currentPosition != 61_000L && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            again = open(path)!!
        }
        assertEquals(first.videoId, again.videoId)
        assertEquals(61_000L, again.currentPosition)
        assertEquals("/sdcard/beach.srt", again.subtitlePath)
    }
}
