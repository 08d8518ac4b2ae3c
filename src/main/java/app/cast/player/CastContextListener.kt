package app.cast.player

import com.google.android.gms.cast.framework.AppVisibilityListener

/**
 * Watches the app coming back to the foreground, so the player asks the receiver for a fresh
 * status that it may have missed meanwhile.
 */
class CastContextListener(private val player: CastPlayer) : AppVisibilityListener {
    override fun onAppEnteredForeground() {
        player.refreshStatus()
    }

    override fun onAppEnteredBackground() {
    }
}
