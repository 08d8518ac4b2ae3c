package e.e.a.core.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import e.e.a.h.network.NetworkMonitor;

/**
 * Connectivity broadcasts for the platform's NetworkMonitor: each change makes the monitor read
 * the network state again.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private final Context context;
    private final NetworkMonitor monitor;

    public NetworkReceiver(Context context, NetworkMonitor monitor) {
        this.context = context;
        this.monitor = monitor;
    }

    public void register() {
        context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        monitor.update();
    }
}
