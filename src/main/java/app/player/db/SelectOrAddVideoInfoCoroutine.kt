/*
 * Looks up the stored video matching the player's audioPath on the IO dispatcher. For remote
 * playback only, it overwrites that record's title, path, duration, thumbnail, audio track and
 * extension map from the player info, then writes the history, cache and video list back. The
 * callback always runs on the Main dispatcher, receiving the converted record, or null when no row
 * matched.
 */
package app.player.db

import app.activation.state.toLogInfo
import app.common.util.JsonUtils
import app.mediadata.datamanager.task.SelectDetailByPathTask
import app.mediadata.datamanager.task.VideoListManager
import app.player.config.PlayerVideoInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectOrAddVideoInfoCoroutine(
    private val playerVideoInfo: PlayerVideoInfo,
    private val callback: (PlayerVideoInfo?) -> Unit
) {

    suspend fun selectOrAddVideoInfo() {
        var videoInfo: VideoInfo? = null
        val taskId = System.currentTimeMillis()

        withContext(Dispatchers.IO) {
            videoInfo = SelectDetailByPathTask(playerVideoInfo.audioPath, taskId).run()
        }
        // When the lookup returns null, nothing is written and the callback receives null.
        videoInfo?.let { info ->
            val remoteType = playerVideoInfo.isRemoteType()
            if (remoteType) {
                info.title = playerVideoInfo.title
                // For remote items audioPath is set to the player's remark, not to the path used
                // for the lookup.
                info.audioPath = playerVideoInfo.remark
                info.durationTime = playerVideoInfo.durationTime
                info.thumbnailPath = playerVideoInfo.thumbnailPath
                // A missing history is created with the video's id so the audio track has
                // somewhere to be stored, which the non-null assertions below depend on.
                if (info.historyInfo == null) {
                    info.historyInfo = VideoHistoryInfo(info.id)
                }
                val historyInfo = info.historyInfo
                historyInfo!!.audioTrackId = playerVideoInfo.audioTrackId
                info.extMapInfo.put("key_ext_referrer", playerVideoInfo.referrer)
                info.extMapInfo.put("key_ext_site_info", JsonUtils.toJson(playerVideoInfo.siteInfo))
                info.extMapInfo.put("key_ext_Header", playerVideoInfo.cacheKey)
                info.extMapInfo.put("key_ext_parseFid", playerVideoInfo.parseFid)
                info.extMapInfo.put("key_ext_pageUrl", playerVideoInfo.pageUrl)
                info.putExtMapInfo(extMap = info.extMapInfo)
                VideoListManager.instance.updateHistory(info.historyInfo!!)
                VideoListManager.videoCache.update(info)
                VideoListManager.instance.updateVideos(info)
            }
        }

        withContext(Dispatchers.Main) {
            callback.invoke(videoInfo?.toLogInfo())
        }
    }

}
