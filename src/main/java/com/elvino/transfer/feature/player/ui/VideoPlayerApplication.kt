package com.elvino.transfer.feature.player.ui

import android.app.Application
import app.activation.state.Logger2

/** The player module's hold on the application it runs in. */
object VideoPlayerApplication {
    /** The app's Application, or null before it is created. */
    @JvmStatic
    val app: Application?
        get() = Logger2.getContext()?.applicationContext as? Application
}
