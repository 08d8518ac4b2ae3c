/*
 * CastPlayerPresenter calls onSwitchVideo from reset and dismissAllowingStateLoss on a normal or
 * error destroy.
 */
package app.player.controller

import app.player.config.PlayerVideoInfo

/**
 * 播放器dialog回调事件
 */
interface PlayerDialogCallback {
    fun onSwitchVideo(videoInfo: PlayerVideoInfo)

    fun dismissAllowingStateLoss()
}
