/*
 * Saves the player's current playback state for one video on a single-thread dispatcher.
 * launchVideoUpdate builds a fresh VideoInfo from PlayerVideoInfo, resolves its id, and fills
 * history and the extension map. It writes the history directly, then launches the extension-map
 * and duration updates as separate coroutines on IoScope.scope.
 */
package app.player.db

import app.common.util.JsonUtils
import app.mediadata.datamanager.task.UpdateVideoDurationTask
import app.mediadata.datamanager.task.UpdateVideoExtTask
import app.mediadata.datamanager.task.VideoListManager
import app.player.config.PlayerVideoInfo
import app.video.scope.IoScope
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

object VideoDataUpdater {
    // 创建一个自定义的 CoroutineDispatcher
    @JvmField
    val dispatcher = Executors.newFixedThreadPool(1, Executors.defaultThreadFactory()).asCoroutineDispatcher();

    // 使用自定义的 CoroutineDispatcher 启动协程
    fun launchVideoUpdate(playerVideoInfo: PlayerVideoInfo): Job {
        return GlobalScope.launch(dispatcher) {
            val videoInfo = VideoInfo("")
            var id = playerVideoInfo.videoId
            // A non-empty videoId is used as is. Otherwise the id comes from the video found by
            // audioPath; if that lookup misses, the id keeps the constructor's value. If audioPath
            // is also empty, the id is taken from the null-or-empty videoId.
            if (id.isNullOrEmpty()) {
                id = playerVideoInfo.audioPath
                if (!id.isNullOrEmpty()) {
                    val videoByPath = VideoListManager.instance.getVideoByPath(id)
                    if (videoByPath != null) {
                        videoInfo.id = videoByPath.id
                    }
                } else {
                    videoInfo.id = playerVideoInfo.videoId ?: ""
                }
            } else {
                videoInfo.id = playerVideoInfo.videoId!!
            }
            // audioPath receives the player's remark, while path below receives the player's
            // audioPath.
            videoInfo.audioPath = playerVideoInfo.remark
            videoInfo.durationTime = playerVideoInfo.durationTime
            val historyInfo = VideoHistoryInfo(videoInfo.id,
                    playerVideoInfo.currentPosition,
                    playerVideoInfo.playTime,
                    playerVideoInfo.subtitlePath,
                    playerVideoInfo.subtitleOffset,
                    playerVideoInfo.subtitleTextSize,
                    subttitleColor = playerVideoInfo.subtitleColor,
                    videoMode = playerVideoInfo.videoMode,
                    decoderType = playerVideoInfo.decoderType,
                    selectSubtitleIdOrPath = playerVideoInfo.extraInfo,
                    audioTrackId = playerVideoInfo.audioTrackId)
            videoInfo.historyInfo = historyInfo
            videoInfo.path = playerVideoInfo.audioPath
            val siteInfo = playerVideoInfo.siteInfo
            // The icon is set to null before serialization so its value is not stored in the JSON.
            siteInfo?.icon = null
            siteInfo.let {
                val toJson = JsonUtils.toJson(it)
                videoInfo.extMapInfo?.put("key_ext_site_info", toJson)
            }
            val referrer = playerVideoInfo.referrer
            videoInfo.extMapInfo?.put("key_ext_referrer", referrer)
            val pageUrl = playerVideoInfo.pageUrl
            videoInfo.extMapInfo?.put("key_ext_pageUrl", pageUrl)
            val parseFid = playerVideoInfo.parseFid
            videoInfo.extMapInfo?.put("key_ext_parseFid", parseFid)
            val key = playerVideoInfo.cacheKey
            videoInfo.extMapInfo?.put("key_ext_Header", key)
            // History is written on this dispatcher, whereas the extension and duration writes run
            // later on IoScope.
            if (videoInfo.historyInfo != null) {
                VideoListManager.instance.updateHistory(videoInfo.historyInfo!!)
            }
            if (videoInfo.extMapInfo != null) {
                val id = videoInfo.id
                val extMapInfo = videoInfo.extMapInfo
                // Copying the map keeps the launched task from seeing later changes to
                // videoInfo.extMapInfo.
                val map = LinkedHashMap(extMapInfo)

                IoScope.scope.launch {
                    UpdateVideoExtTask(id, map).run()
                }
            }
            val id2 = videoInfo.id
            val durationTime = videoInfo.durationTime

            // 在协程中执行任务
            IoScope.scope.launch {
                UpdateVideoDurationTask(id2, durationTime).run()
            }
        }
    }


}
