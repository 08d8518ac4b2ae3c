package app.transfer.stats

import app.common.StatisticsReporter
import app.share.core.transfer.analytics.AnalyticsConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * Times the transfer connections and requests and reports them as stats events. The first
 * argument tells a retry (or a failure with no route) from a first try.
 */
object TransferStats {

    private val requestStarts = ConcurrentHashMap<String, Long>()

    fun startRequest(retry: Boolean, taskId: String) {
        requestStarts[taskId] = System.currentTimeMillis()
    }

    fun endRequest(retry: Boolean, taskId: String) {
        val start = requestStarts.remove(taskId) ?: return
        // Heartbeats (every 10 s of idle) are left out.
        if (taskId == "100002") return
        report("transfer_request", retry, taskId, System.currentTimeMillis() - start, null)
    }

    fun startConnect(retry: Boolean, taskId: String) {
        requestStarts["connect_$taskId"] = System.currentTimeMillis()
    }

    fun endConnect(retry: Boolean, taskId: String, usedTime: Long) {
        requestStarts.remove("connect_$taskId")
        report("transfer_connect", retry, taskId, usedTime, null)
    }

    fun failConnect(noRoute: Boolean, taskId: String, reason: String, usedTime: Long) {
        requestStarts.remove("connect_$taskId")
        requestStarts.remove(taskId)
        report("transfer_connect_fail", noRoute, taskId, usedTime, reason)
    }

    /** The protocol session came up; [sender] tells the side, [manual] a manual hotspot. */
    fun onConnectSuccess(sender: Boolean, manual: Boolean) = reportSession("transfer_session_success", sender, manual)

    fun onConnectFail(sender: Boolean, manual: Boolean) = reportSession("transfer_session_fail", sender, manual)

    private fun reportSession(action: String, sender: Boolean, manual: Boolean) {
        StatisticsReporter.sendEvent(
            action, linkedMapOf(
                "role" to if (sender) "sender" else "receiver",
                "manual" to manual.toString(),
                "orderid" to AnalyticsConfig.orderId
            )
        )
    }

    private fun report(action: String, flag: Boolean, taskId: String, usedTime: Long, reason: String?) {
        val map = linkedMapOf(
            "task_id" to taskId,
            "flag" to flag.toString(),
            "used_time" to usedTime.toString(),
            "orderid" to AnalyticsConfig.orderId
        )
        reason?.let { map["reason"] = it }
        StatisticsReporter.sendEvent(action, map)
    }
}
