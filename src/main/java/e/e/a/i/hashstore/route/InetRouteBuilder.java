/*
 * Builds a route URI for a device's local inet endpoint at construction and stores it in route, or
 * stores null when it can't. The device must have an IPv4 address and at least one usable port,
 * and the phone must report a Wi-Fi SSID through WifiManager.
 */
package e.e.a.i.hashstore.route;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.device.rpc.ChannelInfo;
import app.support.AppLog;

public class InetRouteBuilder {
    public final Context context;
    public final String route;

    public InetRouteBuilder(final ChannelInfo dc, final Context context) {
        this.context = context;
        String localSsid = getSsid();
        String uri = null;

        // A port counts only when its isSet flag is on and its value is non-negative: index 0
        // guards unsecurePort and index 1 guards securePort.
        if (dc != null && (dc.ipv4 != null) &&
                ((dc.isSet[0] && dc.unsecurePort >= 0) ||
                        (dc.isSet[1] && dc.securePort >= 0))) {

            // defaultString turns a null SSID into an empty one, so a null SSID and an empty SSID
            // are both rejected here and route stays null.
            final String ssid = org.apache.commons.lang3.StringUtils.defaultString(localSsid);
            if(org.apache.commons.lang3.StringUtils.isEmpty(ssid)){
                AppLog.info("RouteUtil", "Invalid local SSID", null);
            } else {
                final String mac = org.apache.commons.lang3.StringUtils.defaultString(dc.macAddress);
                final String ipv4 = dc.ipv4;
                final int pt = dc.unsecurePort;
                final int sec = dc.securePort;

                // Both ports are written into the URI even when only one of them passed the check.
                uri = "uri:urn:inet-endpoint:"+
                        "ssid:" + ssid +
                        ":mac:" + mac +
                        ":ipv4:" + ipv4 +
                        ":unsec:" + pt +
                        ":sec:" + sec;
                AppLog.debug("RouteUtil", "Created uri for local inet route", null);
            }
        } else {
            AppLog.info("RouteUtil", "Incomplete or null inet route", null);
        }
        route = uri;
    }

    public String getSsid() {
        String ssid = null;
        WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }
}
