/*
 * Process-wide holder of two mutable video lists; PlayerModel works directly on one of them.
 */
package app.player.model

import app.player.config.PlayerVideoInfo

class MediaShare {
    var shareList: MutableList<PlayerVideoInfo> = mutableListOf()
    var pendingList: MutableList<PlayerVideoInfo> = mutableListOf()

    companion object {
        val instance: MediaShare by lazy { MediaShare() }
    }
}
