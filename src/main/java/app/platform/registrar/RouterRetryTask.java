/*
 * Runs a thread pool router's serve loop up to four times while the platform reports it is
 * started. Attempt 0 serves the existing transport. Each later attempt first rebuilds the server
 * transport from the channel's DeviceManager, starts that factory and re-announces discovery; if
 * the rebuild fails, the attempt is skipped. If the stopped flag is set when serve returns, the
 * task ends. Otherwise the router is stopped and the loop tries again. The task also returns as
 * soon as the platform is not started.
 */
package app.platform.registrar;

import app.device.DeviceManager;
import app.service.core.transport.DelegateTransport;
import app.discovery.ThreadPoolServiceRouter;
import app.support.AppLog;

/**
 * task to serve the thread pool router, re-initializing it before every retry
 */
public class RouterRetryTask implements Runnable {

    public final PlatformCoreManager platform;
    public final ThreadPoolServiceRouter channel;

    public RouterRetryTask(PlatformCoreManager platform, ThreadPoolServiceRouter channel) {
        this.platform = platform;
        this.channel = channel;
    }

    @Override
    public void run() {
        // Attempts run from 0 to 3; if all of them end without a normal stop, run simply returns.
        for (int attempt = 0; attempt < 4; ++attempt) {
            if (platform.isStarted()) {
                // The first attempt serves the transport as given, with no rebuild.
                if (attempt != 0) {
                    boolean initSucceeded;
                    try {
                        // Only a DelegateTransport channel can be rebuilt here.
                        if (channel.serverTransport instanceof DelegateTransport) {
                            String channelName = channel.channelName;
                            // The factory is looked up by the router's channel name; no factory
                            // means the attempt fails.
                            DeviceManager factory = platform.channels.get(channelName);
                            if (factory != null) {
                                boolean secure = channel.secure;
                                org.apache.thrift.transport.TServerTransport serverTransport = platform.createTransport(factory, secure);
                                if (serverTransport != null) {
                                    // The new transport is installed first, then the factory is
                                    // started, then discovery is re-announced, in that order.
                                    channel.setServerTransport(platform.createServerTransport(serverTransport, channelName, secure));
                                    factory.start();
                                    platform.getRegistrar().announceDiscovery(false);
                                    initSucceeded = true;
                                } else {
                                    AppLog.error("PlatformCoreManager",
                                            "Fail to get a delegate server transport after retries. ", null);
                                    initSucceeded = false;
                                }
                            } else {
                                AppLog.error("PlatformCoreManager", "Invalid external communication channel factory", null);
                                initSucceeded = false;
                            }
                        } else {
                            AppLog.error("PlatformCoreManager",
                                    "The server transport is not a valid TWhisperLinkServerTransport", null);
                            initSucceeded = false;
                        }
                    } catch (RuntimeException ex) {
                        AppLog.error("PlatformCoreManager", "Could not re-create server transport:" + ex.getMessage(), null);
                        initSucceeded = false;
                    }
                    AppLog.info("PlatformCoreManager", "Result of re-initializing router :" + initSucceeded + ", on channel :" + channel
                            .channelName + ", isSecure :" + channel.secure, null);
                    if (!initSucceeded) {
                        AppLog.info("PlatformCoreManager", "Fail to recreate thread pool router, try again", null);
                        // A failed rebuild uses up an attempt without serving. If every rebuild
                        // fails, the router serves only once.
                        continue;
                    }
                }

                try {
                    // Clears a stopped flag left over from an earlier round, so the check after
                    // serve reflects only this serve.
                    channel.stopped.compareAndSet(true, false);
                    AppLog.info("PlatformCoreManager", "Started router on channel :" + channel.channelName + ", " +
                            "isSecure :" + channel.secure + ". Attempting to serve", null);
                    channel.serve();
                } catch (org.apache.thrift.transport.TTransportException ex) {
                    AppLog.warn("PlatformCoreManager", "Thread pool serve failed, retry=" + attempt + ", channel=" + channel.channelName + ", isSecure=" + channel.secure, ex);
                }

                // A set stopped flag means the router was shut down normally, so no retry follows.
                if (channel.stopped.get()) {
                    AppLog.info("PlatformCoreManager", "Thread pool is stopped normally, don't need to retry anymore", null);
                    return;
                }

                // Stops the router before the next attempt rebuilds and serves it again.
                channel.stop();
            } else {
                AppLog.info("PlatformCoreManager", "Platform is not started, no need to serve thread pool router" +
                        " anymore", null);
                return;
            }
        }
    }

}
