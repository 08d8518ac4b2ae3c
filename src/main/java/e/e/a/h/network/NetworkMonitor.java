package e.e.a.h.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.device.rpc.Device;
import app.support.AppLog;
import e.e.a.core.android.NetworkReceiver;
import e.e.a.core.registrar.DeviceContext;

/**
 * The local device's network state, one object under three platform component types: whether a
 * network is connected and of which type, read again on each connectivity broadcast.
 */
public class NetworkMonitor implements DeviceContext, NetworkStateProvider, NetworkInfoProvider {
    public final Context context;
    public final Device device;
    public final BroadcastReceiver receiver;
    public volatile boolean connected;
    public volatile String networkType;

    public NetworkMonitor(Context context, Device device) {
        this.context = context;
        this.device = device;
        this.receiver = new NetworkReceiver(context, this);
        update();
    }

    public void update() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        networkType = info == null ? null : info.getTypeName();
        AppLog.debug("NetworkMonitor", "Network of " + device.uuid + ": connected=" + connected + ", type=" + networkType, null);
    }
}
