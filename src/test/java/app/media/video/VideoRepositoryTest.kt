package app.media.video

import app.common.CommonEnv
import app.media.info.VideoFileUtils
import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef
import com.elvino.transfer.feature.mediadata.database.entity.VideoCollectionInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist
import java.io.File
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Media library: videos, play history (resume), favourites and playlists in media_data_database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoRepositoryTest {

    private val repo: VideoRepository get() = VideoRepository

    /** Room refuses queries on the main thread; the app runs them on IoScope. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().let { e ->
        try { e.submit(block).get() } finally { e.shutdown() }
    }

    private fun video(name: String, exists: Boolean = true): VideoInfo {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        if (exists) file.writeBytes(ByteArray(16)) else file.delete()
        return repo.createVideoInfoForPath(file.absolutePath).apply { title = name; parentFolder = file.parent }
    }

    @Before
    fun setUp() {
        CommonEnv.context = RuntimeEnvironment.getApplication()
        io {
            repo.database.clearAllTables()
            repo.historyCache = null
            repo.collectionRefs = null
        }
    }

    @Test
    fun storesVideosHistoryFavouritesAndPlaylistsAndReadsThemBack() {
        val a = video("a.mp4")
        val b = video("b.mp4")
        val list = VideoPlaylist("p1", "Road trip", "")
        io {
            repo.videoRepo.insertVideos(a, b)
            repo.initCollectionPlaylist()
            repo.reloadHistoryCache()
            repo.historyDelegate.updateHistory(VideoHistoryInfo(a.id, currentPos = 42_000L))
            repo.playlistDelegate.addPlaylistRefs(PlaylistVideoCrossRef("collection_palylist_id", b.id))
            repo.playlistDelegate.addPlaylist(list)
            repo.playlistDelegate.addPlaylistRefs(PlaylistVideoCrossRef("p1", a.id, playOrder = 1))
        }
        val all = io { repo.videoRepo.getAllVideos() }.associateBy { it.title }
        assertEquals(setOf("a.mp4", "b.mp4"), all.keys)
        assertEquals(42_000L, all["a.mp4"]!!.historyInfo!!.currentPos)
        assertNull(all["a.mp4"]!!.videoCollectionInfo)
        assertEquals(b.id, all["b.mp4"]!!.videoCollectionInfo!!.videoId)
        val inList = io { repo.playlistDelegate.getPlaylistVideoInfos("p1") }
        assertEquals(listOf(a.path), inList.map { it.videoInfo.path })
        assertEquals(1, inList[0].playlistVideoCrossRef.playOrder)
        assertEquals(setOf("Road trip", "My Favorite Videos"), io { repo.playlistDelegate.getAllPlaylists() }.map { it.name }.toSet())
        assertEquals(a.id, io { repo.videoRepo.getVideoByPath(a.path!!.uppercase()) }!!.id)
    }

    @Test
    fun aVideoWhoseFileIsGoneIsDroppedWithItsHistoryFavouriteAndPlaylistEntries() {
        val kept = video("kept.mp4")
        val gone = video("gone.mp4", exists = false)
        io {
            repo.videoRepo.insertVideos(kept, gone)
            repo.initCollectionPlaylist()
            repo.reloadHistoryCache()
            repo.historyDelegate.updateHistory(VideoHistoryInfo(gone.id), VideoHistoryInfo(kept.id))
            repo.playlistDelegate.addPlaylistRefs(PlaylistVideoCrossRef("collection_palylist_id", gone.id))
        }
        assertEquals(listOf(kept.id), io { repo.videoRepo.getAllVideos() }.map { it.id })
        assertNull(io { repo.videoRepo.getVideoById(gone.id) })
        assertEquals(listOf(kept.id), io { repo.historyDelegate.getHistory(10, 0) }.map { it.videoId })
        assertTrue(io { repo.playlistDelegate.getPlaylistRefs("collection_palylist_id") }.isEmpty())
    }

    @Test
    fun historyKeepsTheFiftyMostRecentPlays() {
        val rows = (1..55).map { VideoHistoryInfo("v$it", playTime = it.toLong()) }
        io {
            repo.historyDelegate.updateHistory(*rows.toTypedArray())
            repo.reloadHistoryCache()
        }
        val left = io { repo.historyDelegate.getHistory(100, 0) }
        assertEquals(50, left.size)
        assertEquals("v55", left.first().videoId)
        assertEquals("v6", left.last().videoId)
        assertEquals(50, repo.historyCache!!.size)
    }

    @Test
    fun oldFavouritesMoveOnceIntoTheFavouritesPlaylist() {
        val a = video("fav.mp4")
        io {
            repo.videoRepo.insertVideos(a)
            repo.database.collectionVideoInfoDao().let { old ->
                (repo.database.openHelper.writableDatabase).execSQL(
                    "INSERT INTO video_collection_info (videoId, collection_time) VALUES (?, ?), (?, ?)",
                    arrayOf<Any>(a.id, 7L, "no-such-video", 8L)
                )
                assertEquals(2, old.getCollectionInfos().size)
            }
            repo.initCollectionPlaylist()
        }
        val refs = io { repo.playlistDelegate.getPlaylistRefs("collection_palylist_id") }
        assertEquals(listOf(a.id to 7L), refs.map { it.videoId to it.addDate })
        assertTrue(io { repo.collectionDelegate.getCollectionInfos() }.isEmpty())
        assertTrue(VideoFileUtils.getPreferences().getBoolean("key_has_old_collection", false))
        assertNotNull(repo.collectionRefs!![a.id])
    }

    @Test
    fun aPlaylistForgetsTheLastPlayedVideoOnceItLeavesTheList() {
        val a = video("last.mp4")
        val list = VideoPlaylist("p2", "Later", "", lastPlayVideoId = a.id)
        io {
            repo.videoRepo.insertVideos(a)
            repo.playlistDelegate.addPlaylist(list)
            repo.playlistDelegate.addPlaylistRefs(PlaylistVideoCrossRef("p2", a.id))
        }
        assertEquals(a.id, io { repo.playlistDelegate.getPlaylist("p2") }!!.lastPlayVideoId)
        io { repo.videoRepo.updateVideos(a) }
        assertNull(io { repo.playlistDelegate.getPlaylist("p2") }!!.lastPlayVideoId)
        assertNull(io { repo.database.videoPlaylistDao().getPlaylist("p2") }.lastPlayVideoId)
    }
}
