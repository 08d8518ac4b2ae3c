/*
 * Refetches the configuration periodically on the main handler. setIntervalSeconds restarts the
 * timer, and run fetches and then reschedules itself. For example, 300 seconds posts with a 300000
 * ms delay, and zero or less stops the timer.
 */
package app.config

import app.activation.state.Logger2

class IntervalRefresher : Runnable {
    var intervalInSeconds: Long = 0

    fun setIntervalSeconds(seconds: Long) {
        intervalInSeconds = seconds
        if (intervalInSeconds <= 0) {
            ConfigFileUtil.mainHandler.removeCallbacks(this)
            Logger2.warn("config", "intervalInSeconds can't <= 0")
            return
        }
        // Removing first keeps a single pending chain when this is called repeatedly.
        ConfigFileUtil.mainHandler.removeCallbacks(this)
        ConfigFileUtil.mainHandler.postDelayed(this, intervalInSeconds * 1000)
    }

    override fun run() {
        RemoteConfigManager.fetchRemoteConfig()
        ConfigFileUtil.mainHandler.postDelayed(this, intervalInSeconds * 1000)
    }
}
