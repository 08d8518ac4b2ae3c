/*
 * When ExternalStorage.hasMultipleExternalDirs is true, this reports a statistics click and calls
 * getSavePath(). It reports a second click if getSaveOnSdcard() returns 1.
 */
package app.common

import android.content.Context
import app.common.util.getSaveOnSdcard
import app.common.util.getSavePath

internal class SdcardCheckTask(private val context: Context) : Runnable {

    override fun run() {
        if (ExternalStorage.hasMultipleExternalDirs(context)) {
            StatisticsReporter.reportClick("other_has_sdcard", "main", null)

            getSavePath()
            val saveOnSdcard = getSaveOnSdcard()
            if (saveOnSdcard == 1) {
                StatisticsReporter.reportClick("save_on_sdcard", "main", null)
            }
        }
    }
}
