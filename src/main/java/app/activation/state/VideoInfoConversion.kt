package app.activation.state

import app.common.util.JsonUtils
import app.player.config.PlayerVideoInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import com.elvino.transfer.feature.player.ui.model.SiteInfo

/**
 * The player's form of a stored video, with its history (resume position, subtitle and mode
 * settings) and ext keys: the reverse of what VideoDataUpdater stores.
 */
fun VideoInfo.toLogInfo(): PlayerVideoInfo = PlayerVideoInfo().also { p ->
    p.videoId = id
    // path tells the player the kind of source (a local file); audioPath is what it plays.
    p.path = path
    p.audioPath = path
    p.remark = audioPath
    p.title = title
    p.size = size
    p.width = width
    p.height = height
    p.rotationDegrees = rotationDegrees
    p.thumbnailPath = thumbnailPath
    p.isEncrypted = isEncrpypted == true
    p.durationTime = durationTime
    p.isCollection = videoCollectionInfo != null
    historyInfo?.let { h ->
        p.currentPosition = h.currentPos
        p.playTime = h.playTime
        p.subtitlePath = h.subbtitlePath
        h.subbtitleOffset?.let { p.subtitleOffset = it }
        h.subbtitleTextSize?.let { p.subtitleTextSize = it }
        h.subttitleColor?.let { p.subtitleColor = it }
        h.videoMode?.let { p.videoMode = it }
        h.decoderType?.let { p.decoderType = it }
        p.extraInfo = h.selectSubtitleIdOrPath
        p.audioTrackId = h.audioTrackId
    }
    val ext = extMapInfo
    p.referrer = ext["key_ext_referrer"]
    p.pageUrl = ext["key_ext_pageUrl"]
    p.parseFid = ext["key_ext_parseFid"]
    p.cacheKey = ext["key_ext_Header"]
    p.siteInfo = ext["key_ext_site_info"]?.let { JsonUtils.gson.fromJson(it, SiteInfo::class.java) }
}
