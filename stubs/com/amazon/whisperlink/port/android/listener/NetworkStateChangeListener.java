// Stand-in for a class of the WhisperLink SDK (Amazon, not served): written from the platform classes that use it.
package com.amazon.whisperlink.port.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import app.support.AppLog;
import app.support.NetworkPrefs;
import app.support.ThreadUtils;
import e.e.a.i.hashstore.connectivity.ConnectivityChangeRunnable;
import e.e.a.i.hashstore.connectivity.IPv4AvailableRunnable;
import e.e.a.i.hashstore.connectivity.NetworkWaitTask;

/**
 * The platform's connectivity broadcasts: each change is read into the current network state
 * (networkState: wifiEthMobile when any network is up, ethernetPref when it is a local network, wifiPref
 * and mobilePref by type) and handed on through the handler to onNetworkChanged; on a local
 * network only once the device has its IPv4 address.
 */
public abstract class NetworkStateChangeListener extends BroadcastReceiver {
    public final Context context;
    public final Handler handler;
    public volatile NetworkPrefs networkState = new NetworkPrefs();

    public NetworkStateChangeListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The broadcasts to register this listener for. */
    public IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /** Hands one network change on. */
    public abstract void onNetworkChanged(NetworkPrefs prefs);

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        int type = connected ? info.getType() : -1;
        NetworkPrefs prefs = new NetworkPrefs();
        prefs.wifiEthMobile = connected;
        prefs.wifiPref = type == ConnectivityManager.TYPE_WIFI;
        prefs.mobilePref = type == ConnectivityManager.TYPE_MOBILE;
        prefs.ethernetPref = type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
        this.networkState = prefs;
        AppLog.info("NetworkStateChangeListener", "Network changed: " + prefs, null);
        if (prefs.ethernetPref) {
            ThreadUtils.submitCallable("NetworkStateChangeListener_ipv4", new NetworkWaitTask(new IPv4AvailableRunnable(this)));
        } else {
            this.handler.post(new ConnectivityChangeRunnable(this, new NetworkPrefs(prefs)));
        }
    }
}
