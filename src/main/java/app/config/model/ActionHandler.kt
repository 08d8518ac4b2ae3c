package app.config.model

import android.content.Context
import app.update.info.UpdateInfo

interface ActionHandler {
    /**
     * Capability checks, each evaluated against the Context passed in.
     */
    interface Availability {
        fun onUpgradeClick(context: Context): Boolean
        fun canInstall(context: Context): Boolean
    }

    fun dispatch(event: Any, updateInfo: UpdateInfo)
    fun register(availability: Availability)
}
