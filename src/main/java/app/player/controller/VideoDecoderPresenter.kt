/*
 * Keeps the decoder choice for the current video. setCurrentCore stores the index on videoInfo,
 * persists it, then calls onIndexChanged. One shared instance is created lazily in synchronized
 * mode.
 */
package app.player.controller

import app.common.util.lazyWithMode
import app.player.config.PlayerVideoInfo
import app.player.db.VideoDataUpdater

class VideoDecoderPresenter {
    /** 当前播放的视频信息 */
    var videoInfo: PlayerVideoInfo? = null

    /** 解码器类型变更回调 */
    var onIndexChanged: ((index: Int) -> Unit)? = null

    /**
     * 设置当前使用的解码器
     */
    fun setCurrentCore(index: Int) {
        // With no videoInfo nothing is stored or persisted, but onIndexChanged still fires.
        videoInfo?.decoderType = index
        videoInfo?.let {
            VideoDataUpdater.launchVideoUpdate(it)
        }
        onIndexChanged?.invoke(index)
    }

    companion object {
        private val INSTANCE by lazyWithMode(LazyThreadSafetyMode.SYNCHRONIZED) { VideoDecoderPresenter() }

        @JvmStatic
        fun getInstance(): VideoDecoderPresenter = INSTANCE
    }
}
