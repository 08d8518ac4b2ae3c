/*
 * Keeps the app's video catalogue in a Room database and checks each video row against the file
 * system and the MediaStore before callers see it. Callers go through the DAO-typed delegates
 * exposed here. The delegates pass writes to the Room DAOs. Reads go through resolveVideoInfos,
 * which drops rows whose files are gone, repairs paths from MediaStore, and attaches collection
 * and history data from two in-memory maps. Those maps are built lazily on the first resolve, or
 * by calling initCollectionPlaylist and reloadHistoryCache. The delegates then keep the maps in
 * step whenever they write collection refs or history.
 */
package app.media.video

import android.database.Cursor
import android.provider.MediaStore
import androidx.room.Room
import app.base.util.getFileName
import app.base.util.isValidFile
import app.base.util.logError
import app.common.CommonEnv
import app.media.database.dao.CollectionDao
import app.media.database.dao.HistoryDao
import app.media.database.dao.PlaylistDao
import app.media.database.dao.VideoInfoDao
import app.media.info.VideoFileUtils
import app.media.info.VideoInfoFactory
import app.media.video2.FolderScanner.MediaFolder
import app.media.video2.MediaVideoDataSource
import app.media.video2.MediaVideoDataSource.MediaVideoData
import com.elvino.transfer.feature.mediadata.database.MediaDatabase
import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef
import com.elvino.transfer.feature.mediadata.database.entity.VideoCollectionInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoFolderInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfoAndPlayListCrossRef
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist
import java.io.File
import java.util.Locale

object VideoRepository {

    //单独为历史记录和合集夹加缓存
    private val historyLock = Any()
    /**
     * History entries keyed by videoId. This stays null until reloadHistoryCache runs, and it
     * holds at most the 50 rows that getHistory(50, 0) returns.
     */
    var historyCache:MutableMap<String,VideoHistoryInfo>? = null

    private val collectionLock = Any()
    /**
     * Cross refs of the "collection_palylist_id" playlist, keyed by videoId. This stays null until
     * initCollectionPlaylist runs.
     */
    var collectionRefs:MutableMap<String,PlaylistVideoCrossRef>? = null

    /**
     * Used only to look up a single MediaStore row by id when a stored file path no longer exists.
     */
    private val mediaQuerier = MediaVideoDataSource()

    /**
     * Built eagerly when the object is first touched, so it needs CommonEnv's context to be ready
     * by then.
     */
    val database =  Room.databaseBuilder(CommonEnv.getContext(), MediaDatabase::class.java, "media_data_database")
        .addMigrations(MediaDatabase.MIGRATION_1_2)
        .build()
    private val videoDao = database.videoInfoDao()
    val videoFolderDao = database.videoFolderInfoDao()
    private val collectionDao = database.collectionVideoInfoDao()
    private val historyDao = database.historyVideoInfoDao()
    private val playlistDao = database.videoPlaylistDao()

    /**
     * Callers should use these delegates instead of the raw DAOs, so that reads are checked and
     * the caches stay in step.
     */
    val videoRepo: VideoInfoDao = VideoDelegate()

    val collectionDelegate: CollectionDao = CollectionDelegate()
    val historyDelegate: HistoryDao = HistoryDelegate()
    val playlistDelegate: PlaylistDao = PlaylistDelegate()


    /**
     * Looks the folder up by its absolute path in English lower case and refreshes videoCount from
     * the scanned file list.
     */
    fun findFolderInfo(mediaFolder: MediaFolder) : VideoFolderInfo{
        val path = mediaFolder.folderFile.absolutePath.lowercase(Locale.ENGLISH)
        val folderInfo = videoFolderDao.getFolderInfoByPath(path)
        if (folderInfo != null){
            // The count is set only on the returned object, and nothing is written back to the
            // database here.
            folderInfo.videoCount = mediaFolder.files.size
            return folderInfo
        }
        val newFolder = VideoFolderInfo(VideoFileUtils.randomId(), mediaFolder.files.size)
        // A new folder keeps the path in its original case with a fresh random id, and it is not
        // inserted here.
        newFolder.path = mediaFolder.folderFile.absolutePath
        return newFolder
    }

    /**
     * Fills historyCache with up to 50 rows, then deletes every row from offset 50 onward, so the
     * table is trimmed to that size. For example, 73 rows leave 50 cached and 23 deleted.
     */
    fun reloadHistoryCache() {
        synchronized(historyLock) {
            historyCache = mutableMapOf()
            //取50条
            val cache = historyDao.getHistory(50,0)
            for (videoHistoryInfo in cache){
                historyCache!![videoHistoryInfo.videoId] = videoHistoryInfo
            }
        }

        //清理多余历史记录
        val extraHistoryCache = historyDao.getHistory(Int.MAX_VALUE,50)
        // This runs outside historyLock, and with 50 rows or fewer it is called with an empty
        // array.
        historyDao.deleteHistory(*(extraHistoryCache.toTypedArray()))
    }
    /**
     * Returns VideoInfo objects built only from scanned files whose lower-cased path is not yet in
     * the video table. Each one carries its folder's isEncrypted flag.
     */
    fun toVideoInfos(mediaFolderList: List<MediaFolder>): List<VideoInfo>{
        val result = mutableListOf<VideoInfo>()
        for (mediaFolder in mediaFolderList){
            // The first half of the pair holds the items with no match, meaning the files not yet
            // in the database.
            val partition = mediaFolder.files.partitionByLowerKey { it.absolutePath }.first    //插入这些
            val videoInfos = partition.map {
                val videoInfo = VideoInfoFactory.fromFile(it,mediaFolder.isEncrypted)
                videoInfo    
            }
            result.addAll(videoInfos)
        }
        return result
    }
    /**
     * The first half holds new VideoInfo objects for MediaStore items that are not yet stored. The
     * second half holds the already-stored items, left unconverted.
     */
    fun toVideoInfoPair(mediaVideoDataList: List<MediaVideoData>): Pair<List<VideoInfo>,List<MediaVideoData>>{
        val validateMedia = mediaVideoDataList.partitionByLowerKey{ it.path }
        //未插入
        val insertedVideoList = validateMedia.first.map { VideoInfoFactory.fromMediaData(it) }

        //已插入
        return insertedVideoList to validateMedia.second
    }

    /**
     * Clears lastPlayVideoId on every playlist whose last-played video is no longer referenced by
     * that playlist. The changed playlists are saved in one batch.
     */
    fun cleanPlaylists(playlists: List<VideoPlaylist>): List<VideoPlaylist> {
        //判断playlist是否需要更新
        val needUpdate = mutableListOf<VideoPlaylist>()
        for (playList in playlists){
            if (playList.lastPlayVideoId.isNullOrEmpty()){
                continue
            }
            // The non-null assertion holds because null or empty ids were skipped just above.
            val validRef = playlistDao.getPlaylistRef(playList.id,playList.lastPlayVideoId!!)
            if (validRef != null){
                continue
            }
            playList.lastPlayVideoId = null
            needUpdate.add(playList)
        }
        if (needUpdate.isNotEmpty()){
            // addPlaylists is used to write the changed playlists back.
            playlistDao.addPlaylists(*(needUpdate.toTypedArray()))
        }
        // The same list is returned, with the changed entries edited in place.
        return playlists
    }

    /**
     * The new object gets a random id and is not stored.
     */
    fun createVideoInfoForPath(path: String) = VideoInfo(VideoFileUtils.randomId()).apply {
        this.path = path
    }
    //拆分未入库和已入库的数据
    fun <T> List<T>.partitionByLowerKey(keySelector: (T) -> String): Pair<List<T>, List<T>> {
        // Splits the list into items whose English lower-cased key already exists in the video
        // table and items whose key does not. The match is found with one DAO query per chunk.
        val match = mutableListOf<T>()
        val noMatch = mutableListOf<T>()

        // Queries go in chunks of 20, so 45 items make three queries of 20, 20 and 5 keys.
        this.chunked(20).forEach { batch ->
            val batchPaths = batch.map { keySelector(it).lowercase(Locale.ENGLISH) }
            //批量查询
            val existingIds = videoDao.getMediaIdsByPath(*batchPaths.toTypedArray())

            // When a chunk has no hits, the whole chunk is marked unmatched without comparing each
            // item.
            if (existingIds.isEmpty()) {
                //本次查询无匹配，全部放入noMatch
                noMatch.addAll(batch)
            } else {
                batch.forEach { item ->
                    val key = keySelector(item).lowercase(Locale.ENGLISH)
                    //检查该项是否存在于已匹配id中
                    if (existingIds.firstOrNull { it.lowercase(Locale.ENGLISH) == key} == null) {
                        noMatch.add(item)       //筛选出仅有路径无效的
                    }else{
                        match.add(item)
                    }
                }
            }
        }

        // The unmatched items come first and the matched items come second, and callers rely on
        // this order.
        return noMatch to match
    }
    
    /**
     * On first run this creates the collection playlist and moves old collection rows into cross
     * refs. In every case it rebuilds collectionRefs from the playlist's refs.
     */
    fun initCollectionPlaylist(){
        //初始化收藏夹
        synchronized(collectionLock) {
            collectionRefs = mutableMapOf()
            val collectionPlaylist = playlistDao.getPlaylist("collection_palylist_id")
            // The migration runs only while the playlist is missing, so once the playlist is
            // created it never repeats.
            if (collectionPlaylist == null) {
                playlistDao.addPlaylist(
                    VideoPlaylist(
                        "collection_palylist_id",
                        "My Favorite Videos",
                        ""
                    )
                )
                val videoCollections = collectionDao.getCollectionInfos()
                val newRefs = mutableListOf<PlaylistVideoCrossRef>()
                // Old collections whose video row no longer exists are skipped and are not carried
                // over.
                for (videoCollection in videoCollections) {
                    //保证video有对应的引用
                    videoDao.getVideoById(videoCollection.videoId) ?: continue
                    newRefs.add(
                        PlaylistVideoCrossRef(
                            "collection_palylist_id",
                            videoCollection.videoId,
                            videoCollection.collectionTime
                        )
                    )
                }
                // The flag is set whenever old rows existed, even if none of them still had a
                // video.
                if(videoCollections.isNotEmpty()){
                    VideoFileUtils.getPreferences().edit().putBoolean("key_has_old_collection",true).apply()
                }
                playlistDao.addPlaylistRefs(*(newRefs.toTypedArray()))
                //清理旧数据
                collectionDao.clearCollections()
            }
            //cache
            for (pre in playlistDao.getPlaylistRefs("collection_palylist_id")){
                // The cache is keyed by videoId, which is the key resolveVideoInfos and the
                // delegates use.
                collectionRefs!![pre.videoId] = pre
            }
        }
    }

    /**
     * Checks each stored video and returns the ones still usable, with collection and history info
     * attached. It removes collection and history data for dead entries and re-saves entries whose
     * path was repaired from MediaStore.
     */
    private fun resolveVideoInfos(originVideos: List<VideoInfo>): List<VideoInfo> {
        val result = mutableListOf<VideoInfo>()
        val prepareDeleteList = mutableListOf<VideoInfo>()

        val prepareDeleteContentUriList = mutableListOf<VideoInfo>()

        // Both locks are taken in this order, collection first. The init calls below take the same
        // locks again, which works because JVM monitors are reentrant.
        synchronized(collectionLock) {
            synchronized(historyLock) {
                if (collectionRefs == null || historyCache == null){
                    initCollectionPlaylist()    //初始化收藏

                    reloadHistoryCache()    //拉取历史
                }
            }
        }

        for(video in originVideos){
            val path = File(video.path)
            if(video.path.isNullOrEmpty() || !video.path!!.startsWith("content://") && !video.path!!.startsWith("http://") && !video.path!!.startsWith("https://")){
                if(!isValidFile(path)){
                    //清理收藏夹和历史记录
                    if(video.mediaId.isNullOrEmpty()){
                        // A missing file with no mediaId cannot be recovered, so it is dropped
                        // from the result.
                        prepareDeleteList.add(video)
                        continue
                    }else{
                        val mediaId = video.mediaId!!
                        //更新本地媒体库
                        var mediaVideoData:MediaVideoData? = null
                        val context = CommonEnv.getContext().applicationContext
                        var contentResolverQueryResult: Cursor? = null
                        try {
                            // Asks MediaStore for the row with this _ID, under the collection URI
                            // the data source picks for the path.
                            contentResolverQueryResult = context.getContentResolver().query(
                                mediaQuerier.getUriForPath(video.path?:""),
                                null,
                                MediaStore.MediaColumns._ID + " = ?",
                                arrayOf(mediaId),
                                null
                            )
                            if (contentResolverQueryResult != null) {
                                val mediaVideoDatas: List<MediaVideoData> = mediaQuerier.readVideos(contentResolverQueryResult)
                                if (!mediaVideoDatas.isEmpty()){
                                    mediaVideoData = mediaVideoDatas[0]
                                }
                            }
                        } catch (e: Exception) {
                            logError("xmedia", e.toString())
                        } finally {
                            contentResolverQueryResult?.close()
                        }
                        // The entry is dropped if MediaStore has no row or still reports the same
                        // missing path.
                        if (mediaVideoData == null || mediaVideoData.path == video.path){
                            //清理收藏夹和历史记录
                            prepareDeleteList.add(video)
                            continue
                        }

                        //有true path重复的
                        val stepResult = videoDao.getVideoByPath(mediaVideoData.path.lowercase(Locale.ENGLISH))
                        //更新真实路径
                        video.path = mediaVideoData.path
                        // The folder and title are taken from the new path so that they match the
                        // repaired location.
                        val videoFolder: File = File(mediaVideoData.path).parentFile
                        video.parentFolder = videoFolder.absolutePath
                        video.title = getFileName(mediaVideoData.path)
                        // Repaired entries are stored again through insertVideos after the loop.
                        prepareDeleteContentUriList.add(video)
                        // Another row may already hold the new path. That older row has its
                        // collection and history cleared below.
                        if(stepResult != null){ //有重复 删除原path
                            prepareDeleteList.add(stepResult)
                        }
                    }
                }
            }
            //注入相关标记
            video.videoCollectionInfo = synchronized(collectionLock) { collectionRefs!![video.id] }
            video.historyInfo = synchronized(historyLock) { historyCache!![video.id] }
            //清理后的媒体
            result.add(video)
        }

        // Collection and history removal goes through the delegates in batches of 20 ids, so the
        // caches drop these ids as well.
        if (prepareDeleteList.size > 0){
            //执行分批处理
           val idBatches = prepareDeleteList.map { it.id }.chunked(20)
            for (batch in idBatches) {
                collectionDelegate.removeCollections(*batch.toTypedArray())
                historyDelegate.deleteHistoryByIds(*batch.toTypedArray())
            }
            // The whole dropped list is then passed to updateVideos in one call.
            videoRepo.updateVideos(*(prepareDeleteList.toTypedArray()))
        }

        if (prepareDeleteContentUriList.size > 0){
            // The repaired entries go through insertVideos, which applies whatever conflict rule
            // that DAO method declares.
            videoRepo.insertVideos(*(prepareDeleteContentUriList.toTypedArray()))
        }
        return result
    }

    /**
     * Resolves one video and returns null if the input is null or was dropped as invalid. This can
     * trigger the same cleanup writes as a full resolve.
     */
    fun getFirstVideoInfo(videoInfo: VideoInfo?): VideoInfo? {
        if (videoInfo == null){
            return null
        }
        val newInfo = resolveVideoInfos(mutableListOf(videoInfo))
        if (newInfo.isEmpty()){
            return null
        }
        return newInfo[0]
    }

    /**
     * Reads that return VideoInfo go through resolveVideoInfos or getFirstVideoInfo, and all other
     * calls pass straight to videoDao.
     */
    private class VideoDelegate():VideoInfoDao{
        override fun getAllVideos(): List<VideoInfo> {
            //检查path有效性
            val cursor = videoDao.getAllVideos()
            return resolveVideoInfos(cursor)
        }

        override fun insertVideos(vararg videoInfo: VideoInfo): Int {
            return videoDao.insertVideos(*videoInfo)
        }

        override fun queryVideosFiltered(isHidden: List<Int>, hiddenFlag: Int, parentFolder: List<String>, sortKey: String, sortOrder: Int): List<VideoInfo> {
            return resolveVideoInfos(
                videoDao.queryVideosFiltered(isHidden,hiddenFlag,parentFolder,sortKey,sortOrder)
            )
        }

        override fun queryVideos(isHidden: List<Int>, hiddenFlag: Int, parentFolder: List<String>, sortKey: String, sortOrder: Int): List<VideoInfo> {
            return resolveVideoInfos(
                videoDao.queryVideos(isHidden,hiddenFlag,parentFolder,sortKey,sortOrder)
            )
        }

        override fun updateVideos(vararg videoInfo: VideoInfo){
            videoDao.updateVideos(*videoInfo)
        }

        override fun saveVideos(vararg videoInfo: VideoInfo){
            videoDao.saveVideos(*videoInfo)
        }

        override fun getVideoByPath(path: String): VideoInfo? {
            // Stored paths are looked up in English lower case, as partitionByLowerKey also uses.
            val trimPath = path.lowercase(Locale.ENGLISH)
            val videoInfo = videoDao.getVideoByPath(trimPath)
            return getFirstVideoInfo(videoInfo)
        }

        override fun getMediaIdsByPath(vararg paths: String): List<String> {
            return videoDao.getMediaIdsByPath(*paths)
        }

        override fun updateVideoPath(mediaId: String, path: String) {
            videoDao.updateVideoPath(mediaId,path)
        }

        override fun insertVideo(mediaId: String, path: String, title: String, parentFolder: String): Int {
            return videoDao.insertVideo(mediaId,path,title,parentFolder)
        }

        override fun updateVideoExt(id: String, ext: String): Int {
            return videoDao.updateVideoExt(id,ext)
        }

        override fun getVideosByIds(vararg ids: String): List<VideoInfo> {
            return resolveVideoInfos(videoDao.getVideosByIds(*ids))
        }

        override fun searchVideos(keyword: String, limit: Int):List<VideoInfo>{
            return resolveVideoInfos(videoDao.searchVideos(keyword,limit))
        }

        override fun getVideoById(id: String): VideoInfo? {
            return getFirstVideoInfo(videoDao.getVideoById(id))
        }
        override fun updateVideoDuration(videoId: String, duration: Long): Int {
            return videoDao.updateVideoDuration(videoId,duration)
        }
    }
    /**
     * Removing collections also drops those ids from collectionRefs, and only if that map has been
     * built.
     */
    private class CollectionDelegate():CollectionDao{
        override fun getCollectionInfos(): List<VideoCollectionInfo> {
            return collectionDao.getCollectionInfos()
        }

        override fun clearCollections() {
            collectionDao.clearCollections()
        }

        override fun removeCollections(vararg videoIds: String) {
            for (videoId in videoIds){
                // The safe call skips this step while the cache is null. The lazy init fills the
                // map from the database later.
                collectionRefs?.remove(videoId)
            }
            collectionDao.removeCollections(*videoIds)
        }
    }
    /**
     * History writes and deletes update historyCache by videoId before the DAO call, while the
     * cache exists.
     */
    private class HistoryDelegate():HistoryDao{
        override fun getHistory(limit:Int,offset:Int):List<VideoHistoryInfo>{
            return historyDao.getHistory(limit,offset)
        }

        override fun updateHistory(vararg historyVideo: VideoHistoryInfo) {
            //缓存
            for (videoHistoryInfo in historyVideo){
                // This can push the cache past the 50 rows loaded by reloadHistoryCache, until the
                // next reload.
                historyCache?.put(videoHistoryInfo.videoId,videoHistoryInfo)
            }
            historyDao.updateHistory(*historyVideo)
        }

        override fun deleteHistory(vararg historyVideo: VideoHistoryInfo) {
            for (videoHistoryInfo in historyVideo){
                historyCache?.remove(videoHistoryInfo.videoId)
            }
            historyDao.deleteHistory(*historyVideo)
        }

        override fun deleteHistoryByIds(vararg videoIds: String): Int {
            for (videoId in videoIds) {
                historyCache?.remove(videoId)
            }
            return historyDao.deleteHistoryByIds(*videoIds)
        }
    }

    /**
     * Refs added to or removed from the collection playlist are mirrored in collectionRefs.
     * Playlists that are read back pass through cleanPlaylists.
     */
    private class PlaylistDelegate():PlaylistDao{

        override fun getAllPlaylists(): List<VideoPlaylist> {
            return cleanPlaylists(playlistDao.getAllPlaylists())
        }

        override fun addPlaylistRefs(vararg crossRefs: PlaylistVideoCrossRef) {
            for (r in crossRefs){
                // Only refs for the collection playlist are cached, and refs for other playlists
                // pass straight through.
                if (r.playlistId == "collection_palylist_id"){
                    collectionRefs?.put(r.videoId,r)
                }
            }
            playlistDao.addPlaylistRefs(*crossRefs)
        }

        override fun getPlaylistRefs(playlistId: String): List<PlaylistVideoCrossRef> {
            return playlistDao.getPlaylistRefs(playlistId)
        }

        override fun getPlaylistRef(playlistId: String, videoId: String): PlaylistVideoCrossRef? {
            return playlistDao.getPlaylistRef(playlistId,videoId)
        }

        override fun removePlaylistRef(playlistId: String, videoId: String) {
            if (playlistId == "collection_palylist_id"){
                collectionRefs?.remove(videoId)
            }
            playlistDao.removePlaylistRef(playlistId,videoId)
        }

        override fun addPlaylist(videoPlaylist: VideoPlaylist) {
            playlistDao.addPlaylist(videoPlaylist)
        }

        override fun addPlaylists(vararg videoPlaylist: VideoPlaylist) {
            playlistDao.addPlaylists(*videoPlaylist)
        }

        override fun getPlaylistVideoInfos(playlistId: String): List<VideoInfoAndPlayListCrossRef> {
            // Resolves each entry's video one by one, so a single call can clear collection and
            // history data for several dead videos.
            val crossRefs = playlistDao.getPlaylistVideoInfos(playlistId).filter {
                getFirstVideoInfo(it.videoInfo) != null
            }
            return crossRefs.toList()
        }

        override fun updatePlaylist(videoPlaylist: VideoPlaylist) {
            playlistDao.updatePlaylist(videoPlaylist)
        }

        override fun getPlaylist(playlistId: String): VideoPlaylist? {
            val playlist = playlistDao.getPlaylist(playlistId) ?: return null
            // Wraps the single playlist in a list so that it goes through the same lastPlayVideoId
            // check.
            return cleanPlaylists(mutableListOf(playlist)).firstOrNull()
        }
    }

}
