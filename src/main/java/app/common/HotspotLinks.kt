package app.common

import android.net.Uri

/**
 * Hotspot deep link builder.
 */
object HotspotLinks {
    /**
     * Build the hotspot deep link.
     * e.g. "http://127.0.0.1/elvino/hotspot?wifiName=ELVINO-XXX&amp;wifiPwd=xxx"
     */
    fun buildHotspotUrl(
        wifiName: String,
        wifiPwd: String,
        deviceName: String,
        deviceValue: Int,
        sid: String,
    ): String {
        // Values are inserted without URL encoding, so the caller must pass text without '&', '='
        // or '#'.
        var url = "http://127.0.0.1/elvino/hotspot?"
        url += "wifiName=$wifiName&"
        url += "wifiPwd=$wifiPwd&"
        url += "deviceName=$deviceName&"
        url += "deviceValue=$deviceValue&"
        url += "sid=$sid"
        return url
    }

    /**
     * @return `true` if the url can be handled as hotspot link.
     */
    fun isHotspotUrl(url: String): Boolean {
        // The prefix is checked on the raw string. wifiName and wifiPwd must both be present,
        // while the other parameters are not checked.
        val uri = Uri.parse(url)
        return (url.startsWith("http://127.0.0.1/elvino/hotspot")
                && uri.getQueryParameter("wifiName") != null
                && uri.getQueryParameter("wifiPwd") != null)
    }
}
