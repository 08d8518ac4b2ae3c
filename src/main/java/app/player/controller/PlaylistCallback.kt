/*
 * Receives the initial playlist with its folder, source and start index, then later updates of the
 * playing position.
 */
package app.player.controller

import app.player.config.PlayerVideoInfo

interface PlaylistCallback {
    fun onUpdatePlayingPosition(pos: Int)

    fun onInit(
        folder: String?,
        sourceId: Int,
        videoList: List<PlayerVideoInfo>,
        startPosition: Int,
    )
}
