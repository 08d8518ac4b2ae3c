/*
 * Reports Wi-Fi connection milestones on the sending side to StatisticsReporter.reportWifiConnect,
 * each as an event name plus an insertion-ordered string map whose page_from is always "sender".
 * The success, manual-success and fail events share one layout: elapsed time since connectStart,
 * then source, message and sid in c1 to c3, then the file and folder counts, item_type and the
 * global total from TransferCounter. connect_start omits the elapsed time and message, and the
 * static timeout report sends only the two SSID strings.
 */
package app.analytics

import android.os.SystemClock
import app.common.StatisticsReporter
import app.connectivity.TransferCounter

class ConnectionEventReporter : ConnectionEvents {

    override fun connectSuccess(connectStart: Long, message: String, source: String, sid: String, fileCount: Int, folderCount: Int, itemType: Int) {
        // connectStart must come from SystemClock.elapsedRealtime, the clock subtracted here; for
        // example, a start of 10000 read again at 12500 reports used_time "2500".
        val usedTime = SystemClock.elapsedRealtime() - connectStart
        StatisticsReporter.reportWifiConnect(
            "connect_success",
            LinkedHashMap<String, String>().apply {
                put("page_from", "sender")
                put("used_time", usedTime.toString())
                put("c1", source)
                put("c2", message)
                put("c3", sid)
                // A fileCount of 0 is still reported as ext0 and only negative counts are dropped,
                // whereas ext1 needs at least one folder, so a call with 0 files and 0 folders
                // sends ext0 "0" and no ext1.
                if (fileCount >= 0) put("ext0", fileCount.toString())
                if (folderCount > 0) put("ext1", folderCount.toString())
                put("item_type", itemType.toString())
                // total_num is read from TransferCounter while the map is built rather than passed
                // in, so it reflects the count at report time.
                put("total_num", TransferCounter.totalCount().toString())
            }
        )
    }

    override fun connectSuccessManual(connectStart: Long, message: String, source: String, sid: String, fileCount: Int, folderCount: Int, itemType: Int) {
        val usedTime = SystemClock.elapsedRealtime() - connectStart
        StatisticsReporter.reportWifiConnect(
            "connect_success_manual",
            LinkedHashMap<String, String>().apply {
                put("page_from", "sender")
                put("used_time", usedTime.toString())
                put("c1", source)
                put("c2", message)
                put("c3", sid)
                if (fileCount >= 0) put("ext0", fileCount.toString())
                if (folderCount > 0) put("ext1", folderCount.toString())
                put("item_type", itemType.toString())
                put("total_num", TransferCounter.totalCount().toString())
            }
        )
    }

    override fun connectStart(source: String, sid: String, fileCount: Int, folderCount: Int, itemType: Int) {
        StatisticsReporter.reportWifiConnect(
            "connect_start",
            LinkedHashMap<String, String>().apply {
                put("page_from", "sender")
                put("c1", source)
                put("c3", sid)
                if (fileCount >= 0) put("ext0", fileCount.toString())
                if (folderCount > 0) put("ext1", folderCount.toString())
                put("item_type", itemType.toString())
                put("total_num", TransferCounter.totalCount().toString())
            }
        )
    }

    override fun connectFail(connectStart: Long, message: String, source: String, sid: String, fileCount: Int, folderCount: Int, itemType: Int) {
        val usedTime = SystemClock.elapsedRealtime() - connectStart
        StatisticsReporter.reportWifiConnect(
            "connect_fail",
            LinkedHashMap<String, String>().apply {
                put("page_from", "sender")
                put("used_time", usedTime.toString())
                put("c1", source)
                put("c2", message)
                put("c3", sid)
                if (fileCount >= 0) put("ext0", fileCount.toString())
                if (folderCount > 0) put("ext1", folderCount.toString())
                put("item_type", itemType.toString())
                put("total_num", TransferCounter.totalCount().toString())
            }
        )
    }

    companion object {
        /**
         * Static for Java callers; unlike the interface events it carries no counts or timing,
         * only the temporary SSID as c1 and the quoted SSID as c2.
         */
        @JvmStatic
        fun reportConnectTimeout(tempSSID: String, quotedSSID: String) {
            StatisticsReporter.reportWifiConnect(
                "connect_fail_timeout",
                LinkedHashMap<String, String>().apply {
                    put("page_from", "sender")
                    put("c1", tempSSID)
                    put("c2", quotedSSID)
                }
            )
        }
    }
}
