/*
 * Looks up the video by path and duration through findVideoByTime and, only when one is found,
 * passes it to VideoDataManager.updateVideos.
 */
package app.mediadata.datamanager.task

/**
 * 更新指定路径视频的时长
 * 
 * 责任：
 * -  按路径和时长从数据库取得视频，取得后交给管理器更新
 * 
 */
internal class UpdateVideoDurationTask(
    private val path: String, 
    private val duration: Long
) {
    suspend fun run() {
        val videoInfo = VideoDataManager.dao.findVideoByTime(path, duration)
        videoInfo?.let {
            VideoDataManager.updateVideos(
                it
            )
        }
    }
}
