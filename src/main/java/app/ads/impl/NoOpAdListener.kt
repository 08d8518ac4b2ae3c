package app.ads.impl

import android.view.ViewGroup
import app.player.model.PlayerOverlay

class NoOpAdListener : PlayerOverlay {
    override fun show(
        durationSeconds: Int,
        container: ViewGroup,
        isCanShowAd: () -> Boolean,
        clickCallback: (play: Boolean) -> Unit
    ) {
    }

    override fun isVisibleAt(time: Int): Boolean {
        return false
    }

    override fun reset() {

    }

    override fun setTimeListener(listener: (leftSec: Int) -> Unit) {

    }

    override fun hide() {
    }

    override fun setTitle(title: String?, again: Boolean) {

    }

    override fun setControlsVisible(visible: Boolean, fullscreen: Boolean, playing: Boolean) {

    }
}
