/*
 * Holds the static state that publishes a player as a remote service. Callers set context,
 * serviceName, player and optionally listener, then call start(), which clears the previous server
 * in the background and binds proxyListener to the platform. Platform events are forwarded to
 * listener. The first onConnected while service is null wraps player in a PlayerProxy, points it
 * at the shared executor, builds the server and starts it on a background thread. The shared
 * executor runs work on that server, so proxy tasks fail with a transport exception whenever
 * service is null.
 */
package fling.proxy;

import android.content.Context;

import app.service.core.DefaultService;
import app.service.core.Service2;
import app.service.core.CalbeDorServer;
import app.service.core.platform.PlatformListener;
import app.service.core.platform.WhisperLinkManager;
import app.support.ThreadUtils;

import media.player.api.Player;

import app.util.AndroidUtils;

import org.apache.thrift.transport.TTransportException;

public class FlingServiceHolder {

    /**
     * Forwards each platform event to listener when one is set; events that arrive while it is
     * null are dropped.
     */
    public static final PlatformListener proxyListener = new PlatformListener() {
        @Override
        public void onStateChanged(int state) {
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }

        @Override
        public void onError(int errorCode) {
            if (listener != null) {
                listener.onError(errorCode);
            }
        }

        @Override
        public void onDisconnected() {
            if (listener != null) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onConnected() {
            if (listener != null) {
                listener.onConnected();
            }
            // Builds the server only while none exists, so a later onConnected with service still
            // set neither replaces the server nor starts it again.
            if (service == null) {
                Service2[] services = new Service2[1];
                PlayerProxy playerProxy = new PlayerProxy(context, serviceName, player);
                services[0] = playerProxy;
                // route every default service through the shared server executor
                for (int index = 0; index < services.length; index++) {
                    Service2 hostedService = services[index];
                    if (hostedService instanceof DefaultService) {
                        DefaultService defaultService = (DefaultService) hostedService;
                        DefaultService.LegacyExecutor sharedExecutor = executor;
                        DefaultService.ExecutorWrapper wrapper = new DefaultService.ExecutorWrapper(sharedExecutor);
                        // The service's own executor is shut down before both executor fields are
                        // repointed, so its tasks then go through the holder's executor to the
                        // server.
                        defaultService.shutdownExecutor();
                        defaultService.legacyExecutor = sharedExecutor;
                        defaultService.executor = wrapper;
                    }
                }
                service = AndroidUtils.createServer(null, services, 8);

                ThreadUtils.runInBackground("TagUnset", new ServiceConnectTask());
            }
        }
    };

    public static CalbeDorServer service;

    public static PlatformListener listener;
    public static Player player;
    public static Context context;
    public static String serviceName;

    public static DefaultService.LegacyExecutor executor = new DefaultService.LegacyExecutor() {
        @Override
        public void execute(Runnable runnable) throws TTransportException {
            if(service == null) {
                throw new TTransportException("Service not started!");
            } else {
                service.execute(runnable);
            }
        }

        @Override
        public void shutdown() {
            // Clears the static service, after which execute throws until a new server is created.
            if(service != null) {
                service = null;
            }
        }
    };


    public static final void start() {
        ThreadUtils.runInBackground("TagUnset", new ServiceStopTask());
        WhisperLinkManager.bind(context, proxyListener);
    }

}
