/*
 * Resolves a VideoInfo for a path, first from videoCache, then again after waiting for any pending
 * job on that path, then through getVideoByPath. If all of these miss, it loads the video via
 * findVideoByState, refreshes its non-empty parent folder and calls getVideoByPath once more.
 * Timings are logged. The cache entry is removed before returning, so a cached result is handed
 * out once.
 */
package app.mediadata.datamanager.task

import app.activation.state.Logger2
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo

/**
 * 按路径查询详情（含缓存与预加载等待）
 * 
 * 责任：
 * -  先看 videoCache / 等待 pendingJobs，再按路径查询或通过 dao 获取，并刷新其所在目录。
 * 
 */
internal class SelectDetailByPathTask(
    private val path: String,
    private val startTime: Long
) {
    suspend fun run(): VideoInfo? {
        var cachedVideo = VideoDataManager.videoCache[path]
        if (cachedVideo == null) {
            // join suspends until the job for this path finishes. With no pending job, the safe
            // call skips waiting.
            VideoDataManager.pendingJobs[path]?.join()
            cachedVideo = VideoDataManager.videoCache[path]
        }
        if (cachedVideo == null) {
            val start = System.currentTimeMillis()
            cachedVideo = VideoDataManager.getVideoByPath(path)
            if (cachedVideo == null) {
                val video = VideoDataManager.dao.findVideoByState(
                    path, false
                )

                if (video != null) {
                    if (!video.parentFolder.isNullOrEmpty()) {
                        VideoDataManager.updateFolderList(setOf(video.parentFolder!!))
                    }
                }
                if (video != null) {
                    cachedVideo = VideoDataManager.getVideoByPath(path)
                }
            }
            Logger2.log(
                "xmedia",
                "selelctOrAddVideoInfoByPath usetime  = ${System.currentTimeMillis() - start}"
            )
        }
        Logger2.log(
            "xmedia",
            "selectDetailByPathCheckCache usetime  = ${System.currentTimeMillis() - startTime}"
        )
        VideoDataManager.videoCache.remove(path)
        return cachedVideo
    }
}
