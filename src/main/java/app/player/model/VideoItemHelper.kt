/*
 * Per-video and per-URL questions the player asks its host, such as playability, display name and
 * download support, plus a tip on an anchor view with confirm and cancel callbacks.
 */
package app.player.model

import android.view.ViewGroup
import app.player.config.PlayerVideoInfo

interface VideoItemHelper {
    fun isPlayable(video: PlayerVideoInfo): Boolean
    fun getDisplayName(video: PlayerVideoInfo): String
    fun isDownloadable(video: PlayerVideoInfo): Boolean
    fun markWatched(video: PlayerVideoInfo)
    fun isSupportedUrl(url: String): Boolean
    fun showTip(
        url: String,
        anchorView: ViewGroup,
        onConfirm: (Boolean) -> Unit,
        onCancel: (Boolean) -> Unit
    )
    fun attachTo(rootView: ViewGroup)
}
