/*
 * Looks up the tag's presenter and returns its video's subtitle path, or an empty string when none
 * exists.
 */
package player.subtitle.translate

import app.player.controller.VideoPlayerPresenter

/**
 * 字幕快速处理工具
 */
object SubtitleUtils {
    @JvmStatic
    fun getSubtitlePath(playerTag: String): String {
        val side = VideoPlayerPresenter.getOrCreate(playerTag)
        val videoInfo = side.videoInfo
        return videoInfo?.subtitlePath ?: ""
    }

}
