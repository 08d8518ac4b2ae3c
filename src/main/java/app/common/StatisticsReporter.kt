/*
 * Sends analytics events through Marker reporters that StatisticsProxy returns for an action code.
 * Each report method picks an action name, adds key/value parameters and calls send(). The
 * sendEvent overloads catch and print any Exception. reportClick, reportAction, reportPageRefer
 * and reportPage call the reporter directly, so their exceptions reach the caller. The act-based
 * helpers that take a map write act into the caller's own mutable map before sending it, so that
 * map keeps the entry afterwards.
 */
package app.common

import app.activation.state.StatisticsProxy
import app.session.contract.Marker

/**
 * [描述]: 集中处理数据上报业务逻辑
 */
object StatisticsReporter {
    val instance: StatisticsReporter get() = this

    fun getReporter(actionCode: String): Marker {
        return StatisticsProxy.getReporter(actionCode)
    }

    fun sendEvent(action: String, key: String, value: String) {
        // The outer try covers getReporter and the inner one covers add and send. Either failure
        // is printed and the event is dropped.
        try {
            val reporter = getReporter(action)
            try {
                reporter.add(key, value).send()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun sendEvent(action: String, map: Map<String, String?>?) {
        try {
            val reporter = getReporter(action)
            try {
                // A null map is replaced by an empty one, so the event still goes out with no
                // parameters.
                reporter.addAll(map ?: emptyMap<String, String?>()).send()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The event under the action name with the map's parameters, as sendEvent sends it. */
    fun reportEvent(action: String, map: Map<String, String?>?) = sendEvent(action, map)

    /**
     * There is no exception handling here, so a failure in getReporter, add or send propagates.
     * act and page_from are added before the map's entries.
     */
    fun reportClick(clickName: String, pageFrom: String, map: Map<String, String>? = null) {
        val builder = getReporter("act_click")
        builder.add("act", clickName)
        builder.add("page_from", pageFrom)
        map?.let {
            for ((key, value) in it) {
                builder.add(key.toString(), value)
            }
        }
        builder.send()
    }

    /**
     * 上报点击行为
     * @param act 统计功能行为
     * @param map 常用参数
     */
    fun reportActClick(act: String, map: MutableMap<String, String>?) {
        // With a map, act is put into it only when not blank, replacing any existing act entry,
        // and the map is sent either way. With no map and a blank act, nothing is sent: act = " "
        // with map = null sends no event.
        if (map != null) {
            if (!act.isNullOrBlank()) map["act"] = act

            sendEvent("act_click", map)
        } else if (!act.isNullOrBlank()) {
            sendEvent("act_click", "act", act)
        }
    }

    /**
     * 上报分享apk
     * @param act 统计功能行为
     * @param map 常用参数
     */
    fun reportShareApk(act: String, map: MutableMap<String, String>? = null) {
        // Unlike reportActClick, act is written and sent even when blank, and it replaces any act
        // the map already held.
        if (map != null) {
            map["act"] = act
            sendEvent("share_apk", map)
        } else {
            sendEvent("share_apk", "act", act)
        }
    }

    /**
     * This has the same shape as reportShareApk under the splash_page action. The wifi_connect,
     * package_bluetooth, permission_guide, receive_page, sender_page and restore_state helpers
     * below repeat it with their own action names.
     */
    fun reportSplashPage(act: String, map: MutableMap<String, String>? = null) {
        if (map != null) {
            map["act"] = act
            sendEvent("splash_page", map)
        } else {
            sendEvent("splash_page", "act", act)
        }
    }

    fun reportWifiConnect(act: String, map: MutableMap<String, String>? = null) {
        if (map != null) {
            map["act"] = act
            sendEvent("wifi_connect", map)
        } else {
            sendEvent("wifi_connect", "act", act)
        }
    }

    fun reportBluetoothPackage(act: String, map: MutableMap<String, String>?) {
        if (map != null) {
            map["act"] = act
            sendEvent("package_bluetooth", map)
        } else {
            sendEvent("package_bluetooth", "act", act)
        }
    }

    fun reportPermissionGuide(act: String, map: MutableMap<String, String>?) {
        if (map != null) {
            map["act"] = act
            sendEvent("permission_guide", map)
        } else {
            sendEvent("permission_guide", "act", act)
        }
    }

    /**
     * This matches reportClick but sends under the action event name.
     */
    fun reportAction(clickName: String, pageFrom: String, map: Map<String, String>?) {
        val b = getReporter("action")
        b.add("act", clickName)
        b.add("page_from", pageFrom)
        map?.let {
            for ((key, value) in it) {
                b.add(key.toString(), value)
            }
        }
        b.send()
    }

    /**
     * refer goes under act, and page_from is added only when pageFrom is not null.
     * reportPageSwitch(from, to) lands here as act = to, page_from = from.
     */
    fun reportPageRefer(refer: String, pageFrom: String?, map: Map<String, String>?) {
        val b = getReporter("page_view")
        b.add("act", refer)
        pageFrom?.apply {
            b.add("page_from", pageFrom)
        }
        map?.let {
            for ((key, value) in it) {
                b.add(key.toString(), value)
            }
        }
        b.send()
    }

    fun reportReceivePage(act: String, map: MutableMap<String, String>?) {
        if (map != null) {
            map["act"] = act
            sendEvent("receive_page", map)
        } else {
            sendEvent("receive_page", "act", act)
        }
    }

    fun reportSenderPage(act: String, map: MutableMap<String, String>?) {
        if (map != null) {
            map["act"] = act
            sendEvent("sender_page", map)
        } else {
            sendEvent("sender_page", "act", act)
        }
    }

    fun reportRestoreState(act: String, map: MutableMap<String, String>?) {
        if (map != null) {
            map["act"] = act

            sendEvent("restore_state", map)
        } else {
            sendEvent("restore_state", "act", act)
        }
    }

    /** A page_view for leaving page [from] for page [to]. */
    fun reportPageSwitch(from: String, to: String) = reportPageRefer(to, from, null)

    /**
     * This differs from reportPageRefer only in the key: refer goes under page instead of act.
     */
    fun reportPage(refer: String, pageFrom: String? = null, map: Map<String, String>? = null) {
        val b = getReporter("page_view")
        b.add("page", refer)
        pageFrom?.apply {
            b.add("page_from", pageFrom)
        }
        map?.let {
            for ((key, value) in it) {
                b.add(key.toString(), value)
            }
        }
        b.send()
    }

    /**
     * This follows reportActClick's rules under page_view, so a blank act with no map sends
     * nothing.
     */
    fun reportPageView(act: String, map: MutableMap<String, String>?) {
        if (map != null) {
            if (!act.isNullOrBlank()) map["act"] = act
            sendEvent("page_view", map)
        } else if (!act.isNullOrBlank()) {
            sendEvent("page_view", "act", act)
        }
    }
}
