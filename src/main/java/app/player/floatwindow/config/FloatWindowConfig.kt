package app.player.floatwindow.config

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Floating-window settings that need no window: where the user grants the overlay permission. */
object FloatWindowConfig {

    /** Set while the float window is being left for the full player (VideoPlayerPresenter). */
    @JvmField
    var isExiting = false

    /** Clears isExiting when leaving the float window takes too long. */
    @JvmField
    val exitTimeoutTask = Runnable { isExiting = false }

    /** Before API 23 there is no overlay settings page, so the app's own details page opens. */
    @JvmStatic
    fun openOverlaySettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
    }
}
