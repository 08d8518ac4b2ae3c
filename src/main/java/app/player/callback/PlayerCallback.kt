/*
 * Declares callbacks for video changes, play, pause and player errors.
 */
package app.player.callback

import app.player.config.PlayerVideoInfo

interface PlayerCallback {
    fun onVideoChanged(videoInfo: PlayerVideoInfo)

    fun onPlay()

    fun onPause()

    fun onPlayerError()
}
