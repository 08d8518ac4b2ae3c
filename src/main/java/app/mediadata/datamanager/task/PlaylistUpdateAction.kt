/*
 * Applies one playlist update keyed by entry.key. Videos without a cross-reference get one looked
 * up from the dao. The matching playlist in playListList has its lastPlayVideoId cleared and saved
 * if that video is no longer linked. It then receives a copy of the video list, and the whole
 * playlist list is posted again.
 */
package app.mediadata.datamanager.task

import androidx.lifecycle.MutableLiveData
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo

/**
 * 播放列表更新事件的处理器
 * 
 * 责任：
 * -  为缺少关联的视频补上播放列表关联
 * -  最后播放的视频已不在列表中时，清除并保存播放列表
 * -  将更新后的播放列表数据通过 LiveData 分发给观察者
 * 
 */
internal class PlaylistUpdateAction(private val entry: Map.Entry<String, Any?>) {
    
    operator fun invoke(videoList: List<VideoInfo>, updateLiveData: MutableLiveData<List<VideoInfo>>): List<VideoInfo> {
        videoList.forEach {
            if (it.playlistVideoCrossRef == null) {
                it.playlistVideoCrossRef = VideoDataManager.dao.findCrossRef(
                    entry.key,
                    it.id
                )
            }
        }
        // A new ArrayList, so the playlist does not share the caller's list object.
        val playlist = videoList.mapTo(ArrayList()) { it }
        val playlists = VideoDataManager.playListList.value?.toMutableList()
        val updateList = playlists?.find { it.id == entry.key }
        if (updateList != null) {
            if (!updateList.lastPlayVideoId.isNullOrEmpty()) {
                if (VideoDataManager.dao.findCrossRef(
                        updateList.id,
                        updateList.lastPlayVideoId ?: throw NullPointerException()
                    ) == null
                ) {
                    updateList.lastPlayVideoId = null
                    VideoDataManager.dao.insertPlaylist(updateList)
                }
            }
            updateList.videoList = playlist
            // If playListList has no value or no playlist id matches, nothing is saved or posted,
            // but the videos are still returned.
            VideoDataManager.playListList.postValue(playlists)
        }

        return videoList
    }
}
