package app.config.model

import android.content.Context
import app.update.info.UpdateInfo

interface ActionHandler {
    /**
     * The update dialog's click handlers, each given the Context of the dialog's host.
     */
    interface Availability {
        fun onUpgradeClick(context: Context): Boolean
        fun onDownloadClick(context: Context): Boolean
    }

    fun dispatch(event: Any, updateInfo: UpdateInfo)
    fun register(availability: Availability)
}
