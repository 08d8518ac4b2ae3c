/*
 * Receives four Int values and ignores the two positions: it passes video width and height to the
 * player manager, if reachable, then always adjusts zoom from the width.
 */
package app.player.config

import com.elvino.transfer.feature.player.ui.FloatPlayer

/**
 * 更新播放区域大小并调整缩放
 */
class FloatPlayerProgressHandler(val player: FloatPlayer) : (Int, Int, Int, Int) -> Unit {

    override fun invoke(
        currentPosition: Int,
        bufferedPosition: Int,
        videoWidth: Int,
        videoHeight: Int
    ) {
        val pm = player.presenter.playerWrapper?.playerManager
        pm?.setVideoAreaSize(videoWidth, videoHeight)
        player.adjustZoom(videoWidth)
    }
}
