/*
 * Turns transfer milestones for both sender and receiver into
 * StatisticsReporter.reportBluetoothPackage events. The exception is the scan timeout, which goes
 * through reportEvent with no parameters. Almost every event starts from buildParams, which fixes
 * page_from, the session uuid in ext0 and the elapsed time since connectStart. Each event then
 * adds slots c1 to c4, whose meaning varies per event. The data and hotspot progress events also
 * call addItemStats to append item_type, total_num and ext1, derived from the item and transferred
 * counts.
 */
package app.analytics

import android.os.SystemClock
import app.common.StatisticsReporter
import kotlin.math.ceil

class TransferEventReporter : TransferEvents {

    override fun sendState(from: String, uuid: String, connectStart: Long, count: String, state: String) {
        StatisticsReporter.reportBluetoothPackage(
            "sender_state",
            buildParams(from, uuid, connectStart).apply {
                put("c1", count)
                put("c4", state)
            }
        )
    }

    override fun sendStart(from: String, uuid: String, connectStart: Long, count: String) {
        StatisticsReporter.reportBluetoothPackage(
            "sender_start",
            buildParams(from, uuid, connectStart).apply { put("c1", count) }
        )
    }

    override fun sendHotspotSuccess(from: String, uuid: String, connectStart: Long, count: String, sid: String) {
        val params = buildParams(from, uuid, connectStart).apply { put("c1", count) }
        // c2 is left out when sid is blank, so a missing id is absent from the event rather than
        // sent as an empty or whitespace value.
        if (sid.isNotBlank()) params.put("c2", sid)
        StatisticsReporter.reportBluetoothPackage("sender_hotspot_suc", params)
    }

    override fun sendServiceDiscovered(from: String, uuid: String, connectStart: Long, count: String, state: String) {
        StatisticsReporter.reportBluetoothPackage(
            "sender_service_discovered",
            buildParams(from, uuid, connectStart).apply {
                put("c1", count)
                put("c4", state)
            }
        )
    }

    /**
     * connectStart must be a SystemClock.elapsedRealtime reading. LinkedHashMap keeps page_from,
     * ext0 and used_time first, ahead of the per-event keys that callers add to the returned map.
     */
    fun buildParams(from: String, uuid: String, connectStart: Long): LinkedHashMap<String, String> {
        val usedTime = SystemClock.elapsedRealtime() - connectStart
        return LinkedHashMap<String, String>().apply {
            put("page_from", from)
            put("ext0", uuid)
            put("used_time", usedTime.toString())
        }
    }

    override fun sendData(
        from: String,
        uuid: String,
        connectStart: Long,
        count: String,
        sendSize: Int,
        beanSize: Int,
        status: String
    ) {
        StatisticsReporter.reportBluetoothPackage(
            "sender_data",
            buildParams(from, uuid, connectStart).apply {
                put("c1", count)
                put("c2", sendSize.toString())
                put("c3", beanSize.toString())
                put("c4", status)
                // beanSize is passed as the item count and sendSize as the transferred count, so
                // item_type is derived from beanSize and total_num from sendSize.
                addItemStats(beanSize, sendSize, this)
            }
        )
    }

    override fun receiveStartBefore(from: String, uuid: String) {
        StatisticsReporter.reportBluetoothPackage(
            "receive_start_before",
            LinkedHashMap<String, String>().apply {
                // This method takes no connectStart, so it is the one package event built without
                // buildParams, and it carries no used_time.
                put("page_from", from)
                put("ext0", uuid)
            }
        )
    }

    override fun receiveState(from: String, uuid: String, connectStart: Long, state: String) {
        StatisticsReporter.reportBluetoothPackage(
            "receive_state",
            buildParams(from, uuid, connectStart).apply { put("c4", state) }
        )
    }

    override fun receiveStart(from: String, uuid: String, connectStart: Long) {
        StatisticsReporter.reportBluetoothPackage("receive_start", buildParams(from, uuid, connectStart))
    }

    override fun receiveStartFail(from: String, uuid: String, connectStart: Long, state: String) {
        // Here the state string goes in c1, not in c4 as it does for receive_state.
        StatisticsReporter.reportBluetoothPackage(
            "receive_start_fail",
            buildParams(from, uuid, connectStart).apply { put("c1", state) }
        )
    }

    override fun receiveDescWrite(from: String, uuid: String, connectStart: Long) {
        StatisticsReporter.reportBluetoothPackage("receive_desc_write", buildParams(from, uuid, connectStart))
    }

    override fun sendDataSuccess(from: String, uuid: String, connectStart: Long, count: String) {
        StatisticsReporter.reportBluetoothPackage(
            "sender_data_suc",
            buildParams(from, uuid, connectStart).apply { put("c1", count) }
        )
    }

    override fun receiveDataSuccess(from: String, uuid: String, connectStart: Long, sid: String, did: String) {
        val params = buildParams(from, uuid, connectStart)
        // On this event c1 and c2 hold the sid and did instead of a count and a size, and each is
        // dropped when blank.
        if (sid.isNotBlank()) params.put("c1", sid)
        if (did.isNotBlank()) params.put("c2", did)
        StatisticsReporter.reportBluetoothPackage("receive_data_suc", params)
    }

    override fun sendHotspot(
        from: String,
        uuid: String,
        connectStart: Long,
        count: String,
        sendSize: Int,
        beanSize: Int,
        status: String
    ) {
        StatisticsReporter.reportBluetoothPackage(
            "sender_hotspot",
            buildParams(from, uuid, connectStart).apply {
                put("c1", count)
                put("c2", sendSize.toString())
                put("c3", beanSize.toString())
                put("c4", status)
                addItemStats(beanSize, sendSize, this)
            }
        )
    }

    override fun receiveHotspot(
        from: String,
        uuid: String,
        connectStart: Long,
        receiveSize: Int,
        beanSize: Int,
        status: String
    ) {
        StatisticsReporter.reportBluetoothPackage(
            "receive_hotspot",
            buildParams(from, uuid, connectStart).apply {
                put("c2", receiveSize.toString())
                put("c3", beanSize.toString())
                put("c4", status)
                // receiveSize takes the role of the transferred count here, mirroring sendSize on
                // the sender side.
                addItemStats(beanSize, receiveSize, this)
            }
        )
    }

    override fun receiveClose(from: String, uuid: String, connectStart: Long) {
        StatisticsReporter.reportBluetoothPackage("receive_close", buildParams(from, uuid, connectStart))
    }

    override fun receiveData(
        from: String,
        uuid: String,
        connectStart: Long,
        receiveSize: Int,
        beanSize: Int,
        status: String
    ) {
        StatisticsReporter.reportBluetoothPackage(
            "receive_data",
            buildParams(from, uuid, connectStart).apply {
                put("c2", receiveSize.toString())
                put("c3", beanSize.toString())
                put("c4", status)
                addItemStats(beanSize, receiveSize, this)
            }
        )
    }

    override fun receiveHotspotSuccess(from: String, uuid: String, connectStart: Long) {
        StatisticsReporter.reportBluetoothPackage("receive_hotspot_suc", buildParams(from, uuid, connectStart))
    }

    override fun reportScanTimeout() {
        StatisticsReporter.reportEvent("timeout_scan", null)
    }

    // Counts are grouped in pages of 18; ext1 is the first page count as a percentage of the second.
    fun addItemStats(itemCount: Int, transferredCount: Int, params: LinkedHashMap<String, String>) {
        // Division is done in Float and widened before ceil. For example, 40 items and 20
        // transferred give itemType ceil(2.22) = 3 and totalNum ceil(1.11) = 2, hence ext1 = 150;
        // the ratio is not capped at 100.
        val totalNum = ceil((transferredCount * 1.0f / 18f * 1.0f).toDouble())
        val itemType = ceil((itemCount * 1.0f / 18f * 1.0f).toDouble())
        // With no transferred items totalNum is 0, and this guard reports ext1 as 0 instead of
        // dividing by zero.
        val extra = if (totalNum > 0) ((itemType / totalNum) * 100).toInt() else 0
        // These keys do not overlap those from buildParams or the c slots, so nothing the caller
        // already set is overwritten.
        params.put("item_type", itemType.toInt().toString())
        params.put("total_num", totalNum.toInt().toString())
        params.put("ext1", extra.toString())
    }
}
