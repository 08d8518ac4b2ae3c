package app.analytics

import androidx.collection.ArrayMap
import app.common.StatisticsReporter
import com.elvino.transfer.model.BaseFile

object ClickTracker {

    @JvmStatic
    fun trackClick(clickName: String, pageName: String) {
        StatisticsReporter.reportClick(clickName, pageName, null)
    }

    @JvmStatic
    fun trackButtonClick(clickName: String, pageName: String) {
        StatisticsReporter.reportClick(clickName, pageName, null)
    }

    @JvmStatic
    fun trackTabClick(clickName: String, pageName: String) {
        StatisticsReporter.reportClick(clickName, pageName, null)
    }

    @JvmStatic
    fun trackFileRecordOpen(bean: BaseFile, pageName: String) {
        StatisticsReporter.reportClick(
            "file_manager_receive_record_open",
            pageName,
            ArrayMap<String, String>().apply { put("item_type", bean.fileType.toString()) }
        )
    }
}
