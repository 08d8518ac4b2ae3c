/*
 * Adds view preparation and a FrameLayout container to the cast event callbacks.
 */
package app.player.controller

import android.widget.FrameLayout
import app.player.callback.CastEventListener

interface CastPlayerView : CastEventListener {
    fun prepareView()

    fun getPlayerViewContainer(): FrameLayout
}
