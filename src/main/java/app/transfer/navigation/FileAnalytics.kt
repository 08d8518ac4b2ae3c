/*
 * Builds parameter maps from the sender's file selection, or from a file-open action, and passes
 * them to StatisticsReporter.reportClick with a fixed event name and the caller's page name. The
 * two selection reports differ only in event name. Each reads the view model's total fileCount and
 * getNumByType for type indices 0 to 4 at the moment of the call, storing every count as a string,
 * so 3 becomes "3".
 */
package app.transfer.navigation

import androidx.collection.ArrayMap
import app.common.StatisticsReporter
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel

object FileAnalytics {
    /**
     * Returns the object itself, which gives callers an instance accessor.
     */
    val instance: FileAnalytics get() = this

    fun reportSelectFileSend(senderFileSelectedViewModel: SenderFileSelectedViewModel, pageName: String) {
        val params = ArrayMap<String, String>()
        params["total_num"] = senderFileSelectedViewModel.fileCount.toString()
        params[""] = senderFileSelectedViewModel.getNumByType(0).toString()
        params["video_num"] = senderFileSelectedViewModel.getNumByType(1).toString()
        params[""] = senderFileSelectedViewModel.getNumByType(2).toString()
        params[""] = senderFileSelectedViewModel.getNumByType(3).toString()
        params[""] = senderFileSelectedViewModel.getNumByType(4).toString()
        StatisticsReporter.instance.let {
            it.reportClick("select_file_send", pageName, params)
        }
    }

    fun reportSelectFileDelete(senderFileSelectedViewModel: SenderFileSelectedViewModel, pageName: String) {
        val params = ArrayMap<String, String>()
        params["total_num"] = senderFileSelectedViewModel.fileCount.toString()
        params[""] = senderFileSelectedViewModel.getNumByType(0).toString()
        params["video_num"] = senderFileSelectedViewModel.getNumByType(1).toString()
        params[""] = senderFileSelectedViewModel.getNumByType(2).toString()
        params[""] = senderFileSelectedViewModel.getNumByType(3).toString()
        params[""] = senderFileSelectedViewModel.getNumByType(4).toString()
        StatisticsReporter.instance.let {
            it.reportClick("select_file_delete", pageName, params)
        }
    }

    /**
     * fileType and tabName are added only when they are not blank. Entries from map are copied
     * last, so a key in map replaces any value set earlier under that key. The default empty map
     * adds nothing.
     */
    fun reportFileOpen(openType: String, pageName: String, fileType: String, tabName: String, map: Map<String, String> = mutableMapOf()) {
        val params = ArrayMap<String, String>()
        params[""] = openType
        if (!fileType.isBlank()) {
            params[""] = fileType
        }
        if (!tabName.isBlank()) {
            params[""] = tabName
        }
        if (map.isNotEmpty()) {
            params.putAll(map)
        }
        StatisticsReporter.instance.let { report ->
            report.reportClick("file_open", pageName, params)
        }
    }

}
