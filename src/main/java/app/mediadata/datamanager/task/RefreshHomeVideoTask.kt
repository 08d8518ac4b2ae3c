/*
 * Refreshes home video data in one suspending pass. It posts REFRESHING, reads the
 * key_prepare_data preference as a status value and reads recent videos from the dao. When preload
 * is set, it loads videos early, posts DONE and reports a preload event. It then loads videos
 * again, refreshes folders, posts DONE, clears searchJob and sends an event named by action. Both
 * events report the time elapsed since startTime.
 */
package app.mediadata.datamanager.task

import app.activation.state.Logger2
import app.media.info.VideoFileUtils
import app.base.common.module.media.state.LoadState

/**
 * 刷新首页视频数据的任务
 * 
 * 责任：
 * -  发布刷新状态；预加载时先加载视频并上报一次增量事件
 * -  按视频所在目录刷新目录列表，完成后上报 xmedia_data_action 事件
 * 
 */
internal class RefreshHomeVideoTask(
    private val preload: Boolean,
    private val startTime: Long,
    private val action: String
) {
    
    suspend fun run() {
    
        VideoDataManager.mainLiveData.postValue(LoadState.REFRESHING)
        val status = VideoFileUtils.getPreferences().getLong(
            "key_prepare_data", 0
        )
        // This is read before any loadVideos call. The folder refresh below uses this snapshot,
        // with null parent folders mapped to an empty string and duplicates dropped by the set.
        val localList = VideoDataManager.dao.getRecentVideos()
        if (preload) {
            val preloadList = VideoDataManager.loadVideos()
            VideoDataManager.mainLiveData.postValue(LoadState.DONE)
            Logger2.event("xmedia_data_action")
                .put("act", "home_video_preload_increment")
                .put("used_time", (System.currentTimeMillis() - startTime).toString())
                .put("count", preloadList.size.toString())
                .put("type", "video")
                .put("status", status.toString())
                .send()
        }

        val fullList = VideoDataManager.loadVideos()

        (localList.mapTo(ArrayList()) { it.parentFolder ?: "" }.toSet()).let {
            VideoDataManager.updateFolderList(it)
        }
        VideoDataManager.dao.hasVideos()

        VideoDataManager.mainLiveData.postValue(LoadState.DONE)
        VideoDataManager.searchJob = null
        Logger2.event("xmedia_data_action")
            .put("act", action)
            .put("used_time", (System.currentTimeMillis() - startTime).toString())
            .put("count", fullList.size.toString())
            .put("type", "video")
            .put("status", status.toString())
            .send()
    }
}
