package calbedor.controller.device;

import android.util.Log;

import app.device.rpc.CallbackData;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.Device;
import app.device.rpc.RegistrarClient;
import app.service.core.CalbeDorServer;
import app.service.core.CallbackService;
import app.service.core.platform.PlatformListener;
import app.support.ServiceConnector;
import app.support.ServiceTarget;
import app.util.AndroidUtils;
import calbedor.controller.WpControllerAdapter;
import media.player.remote.rpc.MediaPlayerClient;
import media.player.remote.rpc.RemotePlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What WpControllerAdapter shares with its device handlers: the app's listener, the player service
 * it looks for, one PlayerDeviceImpl per device uuid, and the callback server that receives the
 * registrar's discovery events (DiscoveryHandler) and the players' status (StatusNotifier).
 */
public class PlayerRegistry {
    public static volatile WpControllerAdapter.ControllerListener listener;
    public static String serviceName;
    public static String packageName;
    public static ServiceTarget serviceTarget;
    public static final Map<String, PlayerDeviceImpl> adapters = new ConcurrentHashMap<String, PlayerDeviceImpl>();
    public static CalbeDorServer callbackServer;
    public static DiscoveryHandler discoveryHandler;
    public static StatusNotifier statusNotifier;
    public static volatile boolean initialized;

    /**
     * Bound to the platform by startAdapter. Once the platform runs, starts the callback server,
     * registers the discovery callback with the registrar and searches for the player service.
     */
    public static final PlatformListener platformListener = new PlatformListener() {
        @Override
        public void onConnected() {
            try {
                if (callbackServer == null) {
                    discoveryHandler = new DiscoveryHandler(serviceName);
                    statusNotifier = new StatusNotifier();
                    callbackServer = AndroidUtils.createServer("WPControllerAdapter",
                            new CallbackService[]{discoveryHandler, statusNotifier}, 10);
                }
                callbackServer.start();
                ServiceConnector<DescriptionBuilder, RegistrarClient> con = AndroidUtils.getConnector();
                try {
                    con.getClient().addRegistrarListener(discoveryHandler.getCallback());
                    con.getClient().search(serviceTarget.description, con.getClient().getAvailableExplorers());
                } finally {
                    con.close();
                }
                initialized = true;
                WpControllerAdapter.ControllerListener l = listener;
                if (l != null) {
                    l.onReady();
                }
            } catch (Exception e) {
                Log.e("WPControllerAdapter", "Cannot start discovery", e);
            }
        }

        @Override
        public void onDisconnected() {
            initialized = false;
        }

        @Override
        public void onStateChanged(int state) {
            Log.i("WPControllerAdapter", "platform state " + state);
        }

        @Override
        public void onError(int errorCode) {
            Log.e("WPControllerAdapter", "platform error " + errorCode);
        }
    };

    /** The callback that players send status changes to, once the callback server runs. */
    public static CallbackData getCallbackData() {
        return statusNotifier != null ? statusNotifier.getCallback() : null;
    }

    /** A connection to the player service on the given device. */
    public static ServiceConnector<RemotePlayer, MediaPlayerClient> getConnection(Device device) {
        return new ServiceConnector<RemotePlayer, MediaPlayerClient>(device, serviceTarget.description,
                new MediaPlayerClient.ClientFactory());
    }

    /** Takes the discovery callback off the registrar, so no more devices are reported. */
    public static void stopCallbacks() {
        if (discoveryHandler == null || discoveryHandler.getCallback() == null) {
            return;
        }
        try {
            AndroidUtils.unregisterCallback(discoveryHandler.getCallback());
        } catch (org.apache.thrift.TException e) {
            Log.e("WPControllerAdapter", "Cannot remove the discovery callback", e);
        }
    }
}
