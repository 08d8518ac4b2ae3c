/*
 * Passes the path and extras map to dao.findVideoByMeta and discards anything it returns.
 */
package app.mediadata.datamanager.task

/**
 * 更新指定路径视频的扩展信息
 * 
 * 责任：
 * -  将路径和扩展信息交给 dao 处理
 * 
 */
internal class UpdateVideoExtTask(
    private val path: String, 
    private val extras: Map<String, Any?>
) {
    suspend fun run() {
        VideoDataManager.dao.findVideoByMeta(
            path, extras
        )
    }
}
