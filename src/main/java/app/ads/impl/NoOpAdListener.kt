/*
 * Implements PlayerOverlay with every method doing nothing, so a player that holds it shows no ads
 * and treats an ad as never loaded.
 */
package app.ads.impl

import android.view.ViewGroup
import app.player.model.PlayerOverlay

class NoOpAdListener : PlayerOverlay {
    override fun showAd(
        durationSeconds: Int,
        container: ViewGroup,
        isCanShowAd: () -> Boolean,
        clickCallback: (play: Boolean) -> Unit
    ) {
    }

    /**
     * Returns false for any time value, including zero or negative ones.
     */
    override fun isAdLoaded(time: Int): Boolean {
        return false
    }

    override fun reset() {

    }

    override fun setVideoModeListener(listener: (leftSec: Int) -> Unit) {

    }

    override fun onAdComingFinished() {
    }

    override fun onPlayerCreated(title: String?, again: Boolean) {

    }

    override fun onVideoEnd(visible: Boolean, fullscreen: Boolean, playing: Boolean) {

    }
}
