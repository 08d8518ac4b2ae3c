/*
 * Bridges an Android app to the discovery platform by writing the app's settings into the static
 * fields of PlayerRegistry, which every adapter instance shares. startAdapter records the listener
 * and service name, clears the registered devices and binds the platform listener; stopAdapter
 * reverses this.
 */
package calbedor.controller;

import android.content.Context;
import android.util.Log;

import app.service.core.platform.WhisperLinkManager;
import app.support.ServiceTarget;
import calbedor.controller.device.PlayerRegistry;

public class  WpControllerAdapter {
    public Context context;


    /**
     * Listener interface to handle device discovery events.
     */
    public interface ControllerListener {
        void onReady();

        void onDeviceRemoved(PlayerDevice device);

        void onDeviceAdded(PlayerDevice device);
    }

    /**
     * Create a new instance of the adapter.
     * @param context a valid android context
     */
    public WpControllerAdapter(Context context) {
        this.context = context;
    }

    public void stopAdapter() {
        // Cleared first so that discovery events arriving during shutdown no longer reach the app.
        PlayerRegistry.listener = null;
        Log.i("WPControllerAdapter", "shutdownAdapter - Init");
        if (PlayerRegistry.callbackServer != null) {
            Log.i("WPControllerAdapter", "shutdownAdapter - Enter");
            PlayerRegistry.stopCallbacks();
            PlayerRegistry.callbackServer.stop();
            PlayerRegistry.callbackServer.stop();
            PlayerRegistry.callbackServer = null;
            Log.i("WPControllerAdapter", "shutdownAdapter - Exit");
        }
        WhisperLinkManager.unbind(PlayerRegistry.platformListener);
        PlayerRegistry.initialized = false;
    }

    public void startAdapter(String serviceName, ControllerListener listener) {
        PlayerRegistry.listener = listener;
        PlayerRegistry.serviceName = serviceName;
        PlayerRegistry.packageName = context.getPackageName();
        PlayerRegistry.serviceTarget = new ServiceTarget(PlayerRegistry.serviceName);
        // Drops handlers registered during an earlier run, so status pushes only reach devices
        // that register again.
        PlayerRegistry.adapters.clear();
        WhisperLinkManager.bind(context, PlayerRegistry.platformListener);
    }
}
