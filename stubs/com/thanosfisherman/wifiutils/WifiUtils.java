package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import wifi.core.error.connection.ConnectionErrorCode;
import wifi.core.error.disconnection.DisconnectionErrorCode;

/**
 * Stand-in for the WifiUtils library (a device library, not served): joins a WPA network through the system
 * WifiManager and reports the result on the main thread, or a timeout after {@link #d} ms.
 * Fields keep the names the app's code sets: o scan retries, d timeout, l result listener, m Android 10 listener.
 */
@SuppressWarnings("deprecation")
public class WifiUtils implements e.q.b.h {
    /** Logging switch of the library; kept for the callers, nothing is logged. */
    public static boolean s;

    public int o;
    public long d = 30000;
    public e.q.b.j.c l;
    public e.q.b.j.b m;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String ssid = "";
    private String password = "";
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(ConnectionErrorCode.TIMEOUT_OCCURRED);
        }
    };

    public WifiUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    private WifiManager wifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public e.q.b.h a(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    /** Leaves the current network. */
    @Override
    public void a(e.q.b.k.b callback) {
        b();
        boolean left = wifiManager().disconnect();
        if (callback == null) return;
        if (left) callback.a();
        else callback.a(DisconnectionErrorCode.COULD_NOT_DISCONNECT);
    }

    /** Drops a pending timeout once the connection is known. */
    public void b() {
        handler.removeCallbacks(timeout);
    }

    public void start() {
        b();
        WifiManager wifiManager = wifiManager();
        if (!wifiManager.isWifiEnabled()) {
            fail(ConnectionErrorCode.COULD_NOT_ENABLE_WIFI);
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            fail(ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        handler.postDelayed(timeout, d);
        wifiManager.reconnect();
        handler.post(new Runnable() {
            @Override
            public void run() {
                b();
                if (l != null) l.a();
            }
        });
    }

    private void fail(final ConnectionErrorCode code) {
        b();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.a(code);
            }
        });
    }
}
