/*
 * Runs a Thrift server that hosts a list of Service2 processors over the platform's channels. The
 * constructor works out which channels each processor may use and sizes the thread pool from that.
 * start registers each service or callback with the registrar, builds one ServerTransport listener
 * per service and channel, and submits the listeners to the pool. Each listener accepts clients
 * and hands every client to a WorkerProcess, which runs the processor until the client ends or the
 * server stops. A connection policy read from config can limit chosen service ids to one live
 * connection per remote device, cancelling the older connection, and stopServer tears all of this
 * down either inline or on a background thread.
 */
package app.service.core;

import android.util.JsonReader;

import e.e.a.config.ConfigStore;
import app.platform.PlatformManager;
import app.platform.ScopeHolder;
import e.e.a.h.listeners.ServiceListener;
import app.device.rpc.CallbackData;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.DescriptionFilter;
import app.device.rpc.RegistrarClient;
import app.device.rpc.ServiceDescription;
import e.e.a.plugin.ListenerRegistry;
import app.device.CacheTransport;
import app.service.core.transport.CachedTransportMarker;
import app.device.ChannelManager;
import app.service.core.transport.DelegateTransport;
import app.device.DeviceManager;
import app.device.HttpTransport;
import app.device.TransportFactory;
import app.device.TransportManager;
import app.support.AppLog;
import app.support.ServiceConnector;
import app.support.TaskExecutor;
import app.support.ThreadUtils;
import app.util.AndroidUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Also serves as an Executor by forwarding to its own pool, and is registered with the
 * PlatformManager as a ServiceListener at the end of the constructor.
 */
public class CalbeDorServer extends org.apache.thrift.server.TServer implements Executor, ServiceListener {
    /**
     * Maps each worker thread to the client transport it is serving. A worker adds its entry when
     * it begins and removes it in its finally block; the map is synchronized because many workers
     * run at once.
     */
    public static Map<Thread, org.apache.thrift.transport.TTransport> threadTransports = Collections.synchronizedMap(new HashMap());
    /**
     * Gives code running on a worker thread access to that thread's client transport. It is
     * cleared in the worker's finally block so that a pooled thread does not carry a stale
     * transport into its next task.
     */
    public static ThreadLocal<org.apache.thrift.transport.TTransport> currentTransport = new ThreadLocal();
    /**
     * Holds one ConnectionInfo for each running HTTP worker. Entries are removed by equality, not
     * by identity, and the list is dumped to the log when the pool rejects work.
     */
    public List<ConnectionInfo> connections = Collections.synchronizedList(new ArrayList());
    /**
     * Service ids whose transport turned out to be a cache transport. The list is created on first
     * use, and stopServer removes each id's entry from CacheTransport.cache.
     */
    public List<String> cachedServiceIds;
    /**
     * Service ids that are held to one connection per remote device. onConnectionPolicyChanged
     * replaces this set as a whole instead of editing it, and each listener reads it when it
     * starts.
     */
    public Set<String> connectedServiceIds = new HashSet();
    /**
     * The same instance is added in start and removed in stopServer, so the listener registry can
     * match the two calls.
     */
    public ScopeHolder.Marker connectionPolicyListener = new ScopeHolder.Marker() {};
    public final List<Service2> services;
    /**
     * Filled by the constructor. A processor whose channel lookup threw gets no entry here.
     */
    public final Map<Service2, List<String>> supportedChannels;
    /**
     * Set before the listeners are cancelled, so the accept loops and worker loops see it and
     * exit. Failures that happen after this is set are not counted.
     */
    public volatile boolean stopped;
    /**
     * Guards start and stopServer. It is cleared only in finishStop, after the pool has shut down.
     */
    public volatile boolean started;
    /**
     * Null whenever the server is not running. start creates it and stopServer sets it back to
     * null, and getTransport treats a null value as "not running".
     */
    public List<ServerTransport> transports;
    public final TaskExecutor threadPool;
    /**
     * Always at least one more than the total number of supported channels across all processors.
     */
    public final int threadCount;
    /**
     * Maps a service id to a channel name to the local and remote transports that getTransport
     * made for direct connections. It is cleared on stop.
     */
    public Map<String, Map<String, ChannelTransports>> channelTransports;

    /**
     * Defaults to the name "Unnamed" and 20 threads. The services list is stored as given.
     */
    public static class ServerConfig extends org.apache.thrift.server.TServer.AbstractServerArgs<ServerConfig> {
        public String name;
        public List<Service2> services;
        public int threadCount;

        public ServerConfig(List<Service2> list) {
            // No server transport is given to the base args; the listeners build their own
            // transports.
            super(null);
            this.name = "Unnamed";
            this.threadCount = 20;
            this.services = list;
        }
    }

    /**
     * Thrown by applyDirectConnectionInfo. The accept loop turns it into status 507 on HTTP
     * clients, where other failures get 500.
     */
    public static class DirectConnectionException extends Exception {
        public DirectConnectionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Wraps a transport that getTransport created. Both arguments must be non-null, but only the
     * transport is stored.
     */
    public static class ChannelTransport {
        public final org.apache.thrift.transport.TServerTransport address;

        public ChannelTransport(org.apache.thrift.transport.TServerTransport transport, ServerTransport serverTransport) {
            if (transport == null || serverTransport == null) {
                throw new IllegalArgumentException("Params cannot be null");
            }
            this.address = transport;
        }
    }

    /**
     * remote is set for secure requests and local for the others, so either field can still be
     * null.
     */
    public static class ChannelTransports {
        public ChannelTransport local;
        public ChannelTransport remote;
    }

    /**
     * Asks the TransportManager for a transport that uses the channel's factory and the
     * processor's connection timeout. A normal transport is wrapped in a new listener and
     * returned. A cache transport instead records the sid, stores the processor's raw handle in
     * CacheTransport.cache under that sid, and returns null. A TTransportException is logged and
     * also gives null, and callers skip null results.
     */
    public final ServerTransport createServerTransport(Service2 processor, String channel, ServiceDescription description) {
        try {
            TransportManager transportManager = TransportManager.Holder.INSTANCE;
            org.apache.thrift.transport.TServerTransport createTransport = transportManager.createTransport(description, transportManager.getFactory(channel), processor.getConnectionTimeout());
            boolean isCache =
                    createTransport instanceof CachedTransportMarker;
            if (!isCache) {
                AppLog.debug("WPServer", "server transport, sid=" + description.sid,  null);
                return new ServerTransport(createTransport, description.sid, channel);
            } else {
                AppLog.debug("WPServer", "cache transport, sid=" + description.sid,  null);
                String sid = description.sid;
                // The list is created on first use, so it stays null when no service uses a cache
                // transport.
                if (this.cachedServiceIds == null) {
                    this.cachedServiceIds = new ArrayList();
                }
                this.cachedServiceIds.add(sid);
                String cacheKey = description.sid;
                Object rawHandle = processor.getRawHandle();
                CacheTransport.cache.put(cacheKey, rawHandle);
            }
        } catch (org.apache.thrift.transport.TTransportException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to load a transport: ");
            sb.append(channel);
            sb.append(" for service: ");

            // The log falls back to the processor's toString when it has no description.
            sb.append(
                    processor.getDescription() == null ? processor.toString() : processor.getDescription().sid);
            AppLog.error("WPServer", sb.toString(),  null);
            return null;
        }
        return null;
    }

    /**
     * Called by a listener as the last step of its run. It returns without any change when the
     * server is stopped, when restart is off, or when there is no transport list. Otherwise it
     * swaps the exited listener for a new one on the same channel for each processor whose sid
     * matches. The method is synchronized, like start and getTransport, so it does not interleave
     * with other changes to transports.
     */
    public final synchronized void onTransportExited(ServerTransport exited) {
        AppLog.debug(
                "WPServer",

                "ServerTransport Exited :" + exited.serviceId + ". Server stopped? :" + this.stopped + ". Restart On Exit? :" + isRestartOnExit(),
                null);
        if (this.stopped || !isRestartOnExit() || this.transports == null) {
            return;
        }
        // The exited listener is removed first, so the list ends up holding only the replacement.
        this.transports.remove(exited);
        for (Service2 processor : this.services) {
            ServiceDescription description = processor.getDescription();
            if (description != null && !AndroidUtils.isEmpty(description.sid) && description.sid.equals(exited.serviceId)) {
                ServerTransport restarted = createServerTransport(processor, exited.channel, description);
                this.transports.add(restarted);
                AppLog.debug(
                        "WPServer",

                        "Attempting a restart of the service since restartOnFailure is set :" + exited.serviceId,
                        null);
                this.threadPool.submitTask(restarted);
            }
        }
    }

    /**
     * Does nothing unless the server is started and not yet stopped. Steps in order: drop the
     * policy listener, optionally deregister (a failure is only logged), remove cache entries, set
     * stopped, cancel every listener, null the transport list, and clear the direct-connection
     * map. The pool shutdown happens last, in finishStop.
     */
    public final void stopServer(long waitTime, long timeout, boolean wait, boolean deregister) {
        synchronized (this) {
            if (!this.started) {
                return;
            }
            if (this.stopped) {
                return;
            }
            ScopeHolder scopeHolder = PlatformManager.getInstance().getDeviceInfo();
            ScopeHolder.ScopeType scopeType = ScopeHolder.ScopeType.AppLocal;
            ScopeHolder.Marker marker = this.connectionPolicyListener;
            ListenerRegistry listenerRegistry = (ListenerRegistry) scopeHolder;
            // The marker must be the same instance that start passed to addListener.
            listenerRegistry.removeListener(scopeType, "calbedor.conn_policy_one_per_remote_device", marker);
            if (deregister) {
                try {
                    AppLog.debug( "WPServer", "stopping WPServer " + this,  null);
                    deregisterAll();
                } catch (org.apache.thrift.TException e) {
                    AppLog.warn( "WPServer", "Failed to deregister services. " + this, e);
                }
            }
            // Each cached sid is removed from the shared CacheTransport.cache so that no handle
            // outlives the server.
            List<String> list = this.cachedServiceIds;
            if (list != null) {
                for (String str : list) {
                    CacheTransport.cache.remove(str);
                }
                this.cachedServiceIds.clear();
            }
            // Must come before onCancel below. Closing a listening transport makes accept fail,
            // and the loop only stops on that failure once stopped is true.
            this.stopped = true;
            if (this.transports != null) {
                for (ServerTransport serverTransport : this.transports) {
                    try {
                        // Each listener is cancelled inside its own try, so one failure does not
                        // leave the rest running.
                        serverTransport.onCancel();
                    } catch (Exception e2) {
                        AppLog.warn( "WPServer", "Problem interrupting server transport. " + this, e2);
                    }
                }
                // From here on, getTransport fails with "Server is not running".
                this.transports = null;
            }
            this.channelTransports.clear();
            // Negative timeouts fall back to defaults; the wait never exceeds the timeout.
            final long stopTimeout = timeout < 0L ? 20000L : timeout;
            // Examples: dispose passes a wait of 1500 and a timeout of 3000, which are kept as
            // they are. A wait of 5000 with a timeout of -1 gives a timeout of 20000 and keeps the
            // wait of 5000. A wait of 5000 with a timeout of 3000 gives a wait of 1500.
            final long stopWait = waitTime < 0L || waitTime > stopTimeout ? stopTimeout / 2L : waitTime;
            // When wait is true, finishStop runs on the caller's thread while the server lock is
            // still held.
            if (wait) {
                finishStop(stopWait, stopTimeout);
            } else {
                // The background thread takes the server lock inside finishStop, so it can clear
                // started only after this method has released the lock.
                ThreadUtils.runInBackground("WPServer_" + "Stop", new Runnable() {
                    @Override
                    public void run() {
                        CalbeDorServer.this.finishStop(stopWait, stopTimeout);
                    }
                });
            }
        }
    }

    /**
     * Accepts only a JSON object whose single known key is "serviceIds", holding an array of
     * strings. Examples: {"serviceIds":["a","b"]} gives {a,b}; an empty or null value gives {}, so
     * no service is limited; {"other":1} or malformed text gives the default set. When the result
     * differs from the current set, it is pushed to every live listener.
     */
    public final void onConnectionPolicyChanged(String policyJson) {
        ListenerRegistry listenerRegistry = (ListenerRegistry) PlatformManager.getInstance().getDeviceInfo();
        Set<String> set = new HashSet<>();
        // The default set holds one service id and is used only when parsing fails.
        set.add("amzn.aiv.messaging");
        Set<String> parsedServiceIds = new HashSet<>();
        // A value that cannot be parsed keeps the default service set; an empty value clears it.
        boolean parsed = true;
        if (!AndroidUtils.isEmpty(policyJson)) {
            JsonReader jsonReader = null;
            try {
                jsonReader = new JsonReader(new StringReader(policyJson));
                jsonReader.beginObject();
                while (true) {
                    if (!jsonReader.hasNext()) {
                        break;
                    }
                    String nextName = jsonReader.nextName();
                    if (nextName.equals("serviceIds")) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            parsedServiceIds.add(jsonReader.nextString());
                        }
                        jsonReader.endArray();
                    } else {
                        // Any other key marks the whole value as unparsed, even if serviceIds came
                        // earlier. Any ids already collected are then discarded in favour of the
                        // default.
                        throw new IllegalArgumentException("Unknown JSON name=" + nextName);
                    }
                }
            } catch (Exception e) {
                parsed = false;
                AppLog.error("RemoteSettingsMonitorImpl", listenerRegistry.idPrefix + "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE parse error on value=" + policyJson, e);
            } finally {
                // The reader is closed in finally, and errors from close are ignored.
                if (jsonReader != null) {
                    try {
                        jsonReader.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }
        if (parsed) {
            set = parsedServiceIds;
        }
        String sb = "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services=" +
                this.connectedServiceIds +
                " new services=";
        StringBuilder sb2 = new StringBuilder();
        sb2.append(sb);
        sb2.append(set);
        AppLog.info("WPServer", sb2.toString(), null);
        // Uses set equality, so a repeated value leaves the listeners alone.
        if (!set.equals(this.connectedServiceIds)) {
            // The new set is assigned before the lock is taken. The loop then sets each live
            // listener's flag from it, and listeners started later read it themselves.
            this.connectedServiceIds = set;
            synchronized (this) {
                if (this.transports != null) {
                    for (ServerTransport serverTransport : this.transports) {
                        serverTransport.setOnePerRemoteDevice(this.connectedServiceIds.contains(serverTransport.serviceId));
                    }
                }
            }
        }
    }

    /**
     * Shuts the pool down with the given wait and timeout, then clears started under the server
     * lock. notifyAll wakes any thread waiting on the server's monitor. After that each processor
     * is closed, and a failure in one is logged without skipping the rest.
     */
    public final void finishStop(long waitTime, long timeout) {
        this.threadPool.shutdown(waitTime, timeout);
        synchronized (this) {

            this.started = false;
            // Once started is false, start can run again.
            notifyAll();
        }
        AppLog.debug("WPServer", "WPServer stopped, notifying listeners. " + this,  null);
        // The processors are closed only after the pool shutdown returns.
        for (Service2 processor : this.services) {
            try {
                processor.close();
            } catch (Exception e) {
                AppLog.warn( "WPServer", "Service2 exception when handling server stop notification. " + this, e);
            }
        }
    }

    /**
     * connector holds what createContext returned; closing it ends that registrar connection.
     */
    public void closeContext(ServiceConnector<DescriptionBuilder, RegistrarClient> connector) {
        connector.close();
    }

    public DescriptionBuilder getClient(ServiceConnector<DescriptionBuilder, RegistrarClient> connector) throws org.apache.thrift.TException {
        return connector.connect();
    }

    /**
     * createContext, getClient and closeContext are the only ways registerAll and deregisterAll
     * reach the registrar.
     */
    public ServiceConnector<DescriptionBuilder, RegistrarClient> createContext() {
        return AndroidUtils.getConnector();
    }

    /**
     * Uses one registrar connection for all processors. DescriptionUpdater instances are
     * deregistered as services and every other processor is cast to CallbackService. The first
     * exception stops the loop, but the connector is still closed in finally.
     */
    public final void deregisterAll() throws org.apache.thrift.TException {
        AppLog.debug(
                "WPServer",

                "Deregistering " + this,
                null);
        ServiceConnector<DescriptionBuilder, RegistrarClient> createContext = createContext();
        try {
            DescriptionBuilder client = getClient(createContext);
            for (Service2 processor : this.services) {
                if (processor instanceof DescriptionUpdater) {
                    deregisterService((DescriptionUpdater) processor, client);
                } else {
                    deregisterCallback((CallbackService) processor, client);
                }
            }
        } finally {
            closeContext(createContext);
        }
    }

    /**
     * Skips a callback service that never got callback data or whose data has no description,
     * which means it was never registered.
     */
    public void deregisterCallback(CallbackService callbackService, DescriptionBuilder client) throws org.apache.thrift.TException {
        CallbackData callback = callbackService.getCallback();
        if (callback != null) {
            ServiceDescription description = callback.callbackService;
            if (description != null) {
                AppLog.debug(
                        "WPServer",

                        "Deregistering callback=" + callback.callbackService.sid + " " + this + " " + client,
                        null);
                client.deregisterCallback(callback);
            }
        }
    }

    /**
     * Skips a service that has no description.
     */
    public void deregisterService(DescriptionUpdater service, DescriptionBuilder client) throws org.apache.thrift.TException {
        ServiceDescription description = service.getDescription();
        if (description != null) {
            AppLog.debug(
                    "WPServer",

                    "Deregistering service=" + description.sid + " " + this + " " + client,
                    null);
            client.deregisterService(description);
        }
    }

    /**
     * Stops without waiting and without deregistering, with a wait of 1500 ms and a timeout of
     * 3000 ms.
     */
    public synchronized void dispose() {
        AppLog.debug( "WPServer", "dispose WPServer",  null);
        stopServer(1500L, 3000L, false, false);
    }

    /**
     * Callers of the Executor interface share the same pool as the listeners and workers. A
     * rejection is logged and then rethrown.
     */
    @Override
    public void execute(Runnable runnable) {
        try {
            this.threadPool.execute("execute", runnable);
        } catch (RejectedExecutionException e) {
            AppLog.error( "WPServer", "Thread pool full.", e);
            throw e;
        }
    }

    /**
     * Returns false here, so onTransportExited never restarts a listener unless a subclass
     * overrides this.
     */
    public boolean isRestartOnExit() {
        return false;
    }

    /**
     * Collects the available channel managers from the platform's factories. For each non-null
     * processor it stores the supported channel names and adds up their count. The pool size is
     * the larger of the configured count and the channel count plus one. The server registers
     * itself as a platform listener only after that check passes.
     */
    public CalbeDorServer(ServerConfig config) {
        super(config);
        this.services = config.services;
        this.supportedChannels = new HashMap();
        this.threadPool = new TaskExecutor("WPServer_" + config.name);
        int channelCount = 0;
        int maxThreads = config.threadCount;
        // Only the channel factories that TransportManager reports as available are kept.
        ArrayList filterAvailable = TransportManager.Holder.INSTANCE.filterAvailable(PlatformManager.getInstance().channelFactories.values());
        ChannelManager[] channelManagerArr = null;
        if (filterAvailable != null) {
            channelManagerArr = new ChannelManager[filterAvailable.size()];
            filterAvailable.toArray(channelManagerArr);
        }
        TransportManager tm = TransportManager.Holder.INSTANCE;
        // Null processors are skipped here with a warning. registerAll and start skip them too.
        for (Service2 processor : this.services) {
            if (processor == null) {

                AppLog.warn("WPServer",  "service/callback is null",
                        null);

            } else {
                try {
                    ArrayList<String> findSupportedChannels = findSupportedChannels(processor, channelManagerArr);

                    StringBuilder sb = new StringBuilder();

                    sb.append("Looking at processor :");
                    sb.append(processor);
                    sb.append(": supported channels :");
                    sb.append(findSupportedChannels);

                    AppLog.debug("WPServer",  sb.toString(),
                            null);

                    // Every supported channel of every processor can get its own long-running
                    // listener task on the pool, so this count sets the pool's minimum size.
                    channelCount += findSupportedChannels.size();

                    // A processor whose lookup threw is logged and has no entry here.
                    this.supportedChannels.put(processor, findSupportedChannels);

                } catch (Exception e) {

                    AppLog.error("WPServer",  "Failed to Register Service2",
                            e);

                }
            }
        }

        AppLog.debug("WPServer",  "Total supported channels :" + channelCount,
                null);

        // Example: three processors with two channels each give a channel count of 6 and a minimum
        // of 7. A configured 20 stays 20, while a configured 4 becomes 7.
        this.threadCount = maxThreads > channelCount + 1 ? maxThreads : channelCount + 1;
        if (this.threadCount <= 0) {
            StringBuilder sb2 = new StringBuilder();

            sb2.append("Cannot initialize thread pool. Threads calculated :");
            sb2.append(this.threadCount);
            sb2.append(". Min threads required :");
            sb2.append(channelCount + 1);
            sb2.append(". Max threads required :");
            sb2.append(maxThreads);
            throw new IllegalArgumentException(sb2.toString());
        } else {
            // The direct-connection map is created only when the thread count passes the check
            // above.
            this.channelTransports = new HashMap();

            // Registration is the constructor's last step, after all checks have passed.
            PlatformManager.getInstance().registerListener(this);
        }
    }

    /**
     * Checks the processor against each channel manager. DENY excludes the channel and ALLOW
     * includes it. For any other result, the channel is kept only if it is the platform id's
     * channel, and that rule applies only when a factory exists for that id; otherwise every
     * channel is kept. Example: platform id p has a factory and the managers are p and q, so an
     * undecided processor gets [p]. Without a factory for p it gets [p, q].
     */
    public final ArrayList<String> findSupportedChannels(Service2 processor, ChannelManager[] channelManagers) {
        ArrayList<String> channelNames = new ArrayList<>();
        for (ChannelManager channelManager : channelManagers) {
            Service2.AccessResult checkAccess = processor.checkAccess(channelManager);
            boolean supported = true;
            if (checkAccess == Service2.AccessResult.DENY) {
                supported = false;
            } else if (checkAccess != Service2.AccessResult.ALLOW) {
                String preferredChannel = PlatformManager.getInstance().getPlatformId();
                if (TransportManager.Holder.INSTANCE.getFactory(preferredChannel) != null) {
                    supported = channelManager.getName().equals(preferredChannel);
                }
            }
            if (supported) {
                AppLog.debug(
                        "WPServer",

                        "Adding " + channelManager.getName() + " for " + processor.toString(),
                        null);
                channelNames.add(channelManager.getName());
            }

        }
        return channelNames;
    }

    /**
     * Registers a callback named after the platform id, with "_" and the tag added when the tag is
     * not empty; id X with tag t gives X_t. The description's access level, version and security
     * are passed along, and the returned callback data is stored on the service. The description
     * must not be null.
     */
    public void registerCallback(CallbackService callbackService, DescriptionBuilder client, String channel) throws org.apache.thrift.TException {
        ServiceDescription description = callbackService.getDescription();
        String tag = callbackService.getTag();
        callbackService.setCallback(client.registerCallback(
                PlatformManager.getInstance().getPlatformId() + (AndroidUtils.isEmpty(tag) ? "" : "_" + tag),
                channel,
                description.accessLevel,
                description.version,
                description.security));
    }

    /**
     * Builds one listener per channel and adds it to transports. Null results, from cache
     * transports or from failures, are skipped. Callers must already have created transports,
     * which start does.
     */
    public final void registerService(Service2 processor,
                                      List<String> list,
                                      ServiceDescription description) {
        for (String channel : list) {
            ServerTransport serverTransport = createServerTransport(processor, channel, description);
            if (serverTransport != null) {
                this.transports.add(serverTransport);
            }
        }
    }

    /**
     * For each non-null service, a DescriptionUpdater gets its listeners first and then has its
     * description updated with the client and channel list. A callback is registered on its first
     * channel, and its listeners are then built from the description the registrar returned. Any
     * failure deregisters the services that already succeeded, closes the connector and throws a
     * wrapped TException.
     */
    public final void registerAll() throws org.apache.thrift.TException {
        ServiceConnector<DescriptionBuilder, RegistrarClient> createContext = createContext();
        DescriptionBuilder client = getClient(createContext);
        List<Service2> registeredServices = new ArrayList<>();
        for (Service2 service : this.services) {
            if (service == null) {
                AppLog.warn( "WPServer",  "service/callback is null",
                        null);
            } else {
                try {
                    // There is no entry here for a service whose channel lookup failed in the
                    // constructor.
                    List<String> list = this.supportedChannels.get(service);
                    if (service instanceof DescriptionUpdater) {
                        AppLog.debug("WPServer",
                                "Registering service=" + service.getDescription().sid + " " + this + " " + client,
                                null);
                        registerService(service, list, service.getDescription());
                        ((DescriptionUpdater) service).updateDescription(client, list);
                    } else {
                        // Only the first supported channel is used for registration. An empty
                        // channel list throws here, which triggers the rollback below.
                        registerCallback((CallbackService) service, client, list.get(0));
                        AppLog.debug("WPServer",
                                "Registered callback=" + ((CallbackService) service).getCallback().callbackService.sid + " " + this + " " + client,
                                null);
                        // Uses the callback description returned by the registrar, not the
                        // service's own description.
                        registerService(service, list, ((CallbackService) service).getCallback().callbackService);
                    }
                    registeredServices.add(service);
                } catch (Exception e) {
                    AppLog.error( "WPServer",
                            "Failed to register " + ((service instanceof DescriptionUpdater) ? "service" : "callback"),
                            e);
                    // Only services that fully succeeded are in this list, so the failing service
                    // is not deregistered.
                    Iterator iterator = registeredServices.iterator();
                    try {
                        while (iterator.hasNext()) {
                            Service2 registered = (Service2) iterator.next();
                            if (registered instanceof DescriptionUpdater) {
                                deregisterService((DescriptionUpdater) registered, client);
                            } else {
                                deregisterCallback((CallbackService) registered, client);
                            }
                        }
                    } finally {
                        closeContext(createContext);
                    }
                    // The connector is already closed by this point, in the finally block above.
                    throw new org.apache.thrift.TException("Failed to register processor", e);
                }
            }
        }
        // Closed once more on the success path, since the loop does not use finally.
        closeContext(createContext);
    }

    /**
     * Does nothing if the server is already started. Order: reset the flags, create the transport
     * list and the pool, initialize the processors, and register everything, stopping and
     * rethrowing on failure. Then apply the connection policy and submit every listener. The
     * processors are reset only after all listeners are submitted.
     */
    public synchronized void start() throws org.apache.thrift.TException {
        if (this.started) {
            return;
        }
        int index = 0;
        this.stopped = false;
        // Must be true before registerAll runs, so that stopDefault in the catch blocks gets past
        // stopServer's started check.
        this.started = true;
        this.transports = new ArrayList<>();
        // Uses the pool size computed in the constructor.
        this.threadPool.initialize(this.threadCount, null, true);

        List<Service2> processors = this.services;
        if (processors != null) {
            for (Service2 processor : processors) {
                if (processor != null) {
                    processor.initialize();
                }
            }
        }

        try {
            // registerAll fills transports through registerService, but nothing is submitted yet.
            registerAll();
        } catch (RuntimeException e2) {
            // A failed registration leaves the server stopped, with deregistration attempted and
            // the pool shut down in the background.
            stopDefault();
            throw e2;
        } catch (org.apache.thrift.TException e3) {
            stopDefault();
            throw e3;
        }
        ScopeHolder scopeHolder = PlatformManager.getInstance().getDeviceInfo();
        ScopeHolder.ScopeType scopeType = ScopeHolder.ScopeType.AppLocal;
        ScopeHolder.Marker marker = this.connectionPolicyListener;
        ListenerRegistry listenerRegistry = (ListenerRegistry) scopeHolder;
        if (marker != null) {
            listenerRegistry.addListener(scopeType, "calbedor.conn_policy_one_per_remote_device", marker);
        }
        // Applied before the listeners are submitted. The fallback value names the same single
        // service id as the parser's default, so when no value is stored only that service is
        // limited.
        onConnectionPolicyChanged(ConfigStore.getConfigValue(null, scopeType, "calbedor.conn_policy_one_per_remote_device", "{\"serviceIds\": [\"amzn.aiv.messaging\"]}"));
        // An index is used instead of a for-each loop so the catch block can name the listener
        // that was rejected.
        while (index < this.transports.size()) {
            try {
                this.threadPool.submitTask(this.transports.get(index));
                index++;
            } catch (RejectedExecutionException e) {
                String serviceId = this.transports.get(index).serviceId;
                // The metric name ends with the listener's service id, or with the platform id
                // when that service id is blank.
                AppLog.recordMetric(null, "SERVER_START_FAILURE_" + (AndroidUtils.isBlank(serviceId) ? PlatformManager.getInstance().getPlatformId() : serviceId),
                        AppLog.LogSink.MetricType.COUNTER, 1.0d);
                AppLog.error( "WPServer",
                        "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage(),
                        null);
                logConnections("start(): RejectedExecutionException");
                throw new RuntimeException("Failed to start listener as the thread pool is full.");
            }
        }
        // Every listener has been submitted by this point.
        for (Service2 processor : this.services) {
            if (processor != null) {
                processor.reset();
            }
        }
    }

    /** TServer's entry: starts the listeners, which then serve on the pool's threads. */
    @Override
    public void serve() {
        try {
            start();
        } catch (org.apache.thrift.TException e) {
            AppLog.error("WPServer", "Failed to start server.", e);
        }
    }

    /**
     * Deregisters and stops without waiting, using a 10 s wait and a 20 s timeout.
     */
    public synchronized void stopDefault() {
        stopAndWait(10000L, 20000L, false);
    }

    /**
     * Blocks the caller and uses half the timeout as the wait; for example, 8000 gives a wait of
     * 4000 and a timeout of 8000.
     */
    public synchronized void stopWithTimeout(long timeout) {
        stopAndWait(timeout / 2, timeout, true);
    }

    public synchronized void stopAndWait(long waitTime, long timeout, boolean wait) {
        stopServer(waitTime, timeout, wait, true);
    }

    /**
     * Iterating a Collections.synchronizedList requires holding the list's own lock, which is why
     * this block synchronizes on connections.
     */
    public final void logConnections(String reason) {
        synchronized (this.connections) {
            StringBuilder sb = new StringBuilder("ConnectionInfos: " + reason);

            for (ConnectionInfo connectionInfo : this.connections) {
                sb.append("\n");
                sb.append(connectionInfo.toString());
            }
            AppLog.info("WPServer", sb.toString(), null);
        }
    }

    /**
     * Callback services are matched by the sid of their registered callback, so one without
     * callback data never matches. Other processors are matched by their description's sid.
     * Returns the first match, or null.
     */
    public Service2 findProcessorByServiceId(String serviceId) {
        for (Service2 processor : this.services) {
            String processorSid = null;
            // Callback services are checked for callback data before its sid is read.
            if (processor instanceof CallbackService) {
                CallbackData callback = ((CallbackService) processor).getCallback();
                if (callback != null) {
                    processorSid = callback.callbackService.sid;
                }
            } else {
                processorSid = processor.getDescription().sid;
            }
            if (processorSid != null && processorSid.equals(serviceId)) {
                return processor;
            }
        }
        return null;
    }

    /**
     * Matches only the exact runtime class, not subclasses. Returns the first match, or null.
     */
    public Service2 findProcessorByClass(Class<?> cls) {
        for (Service2 processor : this.services) {
            if (processor.getClass() == cls) {
                return processor;
            }
        }
        return null;
    }

    /**
     * Acts only on HTTP transports that ask for connection info. It looks up the service
     * description on the local device; its security setting picks the remote (secure) or local
     * transport. It then gets or creates that transport through getTransport, asks the channel to
     * describe it, and stores the result in a response header. Any failure in the lookup or
     * description is wrapped in DirectConnectionException.
     */
    public static void applyDirectConnectionInfo(CalbeDorServer server, org.apache.thrift.transport.TTransport transport, String sid) throws DirectConnectionException {
        if (transport instanceof HttpTransport) {
            HttpTransport httpTransport = (HttpTransport) transport;
            // Non-HTTP clients and clients that did not ask for info pass through untouched.
            if (httpTransport.requestsConnectionInfo) {
                String channel = httpTransport.channel;
                boolean secure = false;
                // When no description is found, the insecure, local transport is used.
                ServiceDescription description = AndroidUtils.quickDescriptionLookup(new DescriptionFilter(sid, AndroidUtils.getLocalDevice(false)));
                if (description != null) {
                    secure = AndroidUtils.isSecure(description.security);
                }

                String connectionInfo;
                try {
                    // May create a new listener and start it if none is cached, which needs a
                    // running server.
                    org.apache.thrift.transport.TServerTransport serverTransport = server.getTransport(sid, channel, secure);
                    connectionInfo =
                            TransportManager.Holder.INSTANCE.getChannel(channel).describeChannel(((DelegateTransport) serverTransport).channel, secure);
                } catch (Exception e) {
                    throw new DirectConnectionException("Failed to get direct connection information", e);
                }
                AppLog.info("WPServer", "Direct connection info: " + connectionInfo, null);
                // The map is created only when the transport has none yet.
                if (httpTransport.responseHeaders == null) {
                    httpTransport.responseHeaders = new HashMap(1);
                }
                // The worker sends this header later, when it flushes headers at the start of its
                // run.
                httpTransport.responseHeaders.put("x-amzn-app-conn-info", connectionInfo);
            }
        }
    }

    /**
     * Returns the transport cached for this service id and channel, with the remote side when secure
     * is true and the local side otherwise. If none is cached, it creates one, records it, and starts
     * a listener for it. Needs a started server, since it adds to transports.
     */
    public final synchronized org.apache.thrift.transport.TServerTransport getTransport(String serviceId, String channelName, boolean secure) throws org.apache.thrift.transport.TTransportException {
        org.apache.thrift.transport.TServerTransport cached;

        DelegateTransport address;
        Map<String, ChannelTransports> map = this.channelTransports.get(serviceId);

        if (map != null) {
            ChannelTransports channelTransports = map.get(channelName);

            if (channelTransports != null) {
                // secure picks the remote side and insecure picks the local side of the same
                // entry.
                if (secure) {
                    cached = channelTransports.remote.address;
                } else {
                    cached = channelTransports.local.address;
                }
            } else {
                cached = null;
            }
        } else {
            cached = null;
        }

        // A cached transport is returned without starting another listener.
        if (cached != null) {
            return cached;
        }

        // A null list means the server is stopped or was never started.
        if (this.transports == null) {
            throw new org.apache.thrift.transport.TTransportException("Server is not running");
        }

        AppLog.debug("WPServer",  "Creating external server transport for direct application connection",
                null);

        DeviceManager channel = TransportManager.Holder.INSTANCE.getChannel(channelName);
        if (channel == null) {
            throw new org.apache.thrift.transport.TTransportException("Failed to get external communication factory for channel: " + channelName);
        }

        // The secure path wraps the channel's write channel through the platform's
        // TransportFactory. The insecure path wraps the read channel directly in a
        // DelegateTransport.
        org.apache.thrift.transport.TServerTransport baseTransport = secure ? channel.getWriteChannel() : channel.getReadChannel();
        if (baseTransport != null) {
            // The secure path fails unless a TransportFactory is available.
            if (secure) {
                if (!PlatformManager.getInstance().isAvailable(TransportFactory.class)) {
                    throw new org.apache.thrift.transport.TTransportException("Failed to get the external server transport");
                }
                address = PlatformManager.getInstance().getInterface(TransportFactory.class).createConnection(baseTransport, null, channelName, false, false);
            } else {
                address = new DelegateTransport(baseTransport, channelName);
            }
            ServerTransport serverTransport = new ServerTransport(address, serviceId, channelName);
            // Looked up again because the first lookup may have found nothing; missing levels are
            // created.
            Map<String, ChannelTransports> map2 = this.channelTransports.get(serviceId);
            if (map2 == null) {
                map2 = new HashMap<>();
                this.channelTransports.put(serviceId, map2);
            }
            ChannelTransports channelTransports2 = map2.get(channelName);
            if (channelTransports2 == null) {
                AppLog.debug( "WPServer", "Map for channel :" + channelName + " not already present",  null);
                channelTransports2 = new ChannelTransports();
                map2.put(channelName, channelTransports2);
            }
            if (secure) {
                channelTransports2.remote = new ChannelTransport(address, serverTransport);
            } else {
                channelTransports2.local = new ChannelTransport(address, serverTransport);
            }

            // Joining transports means stopServer will cancel this listener along with the others.
            this.transports.add(serverTransport);
            TaskExecutor executor = this.threadPool;
            List<ServerTransport> list = this.transports;
            // The last element is the one just added, since every change to transports happens
            // while the server lock is held.
            executor.submitTask(list.get(list.size() - 1));

            return address;

        }
        throw new org.apache.thrift.transport.TTransportException("Failed to get delegate external server transport for channel: " + channelName);
    }

    /**
     * A pool task that listens on one transport for one service id and channel. It accepts clients
     * and runs each one as a WorkerProcess task. When the one-per-device policy applies, it tracks
     * the newest worker per remote device and cancels the older one.
     */
    public class ServerTransport extends TaskExecutor.Task {
        /**
         * Written by setOnePerRemoteDevice and read while accepting clients and ending workers.
         */
        public boolean onePerRemoteDevice;
        public final String channel;
        /**
         * Connections coming from this device are never subject to the one-per-device policy.
         */
        public final String localDeviceId;
        /**
         * Guards onePerDevice.
         */
        public final Object lock;
        /**
         * Guards address. The listener notifies it after closing, and onCancel waits on it.
         */
        public final Object transportLock;
        /**
         * Monitor that submitWithRetry waits on and notifyWaiters signals.
         */
        public final Object waiters;
        public final String serviceId;

        /**
         * Runs one client's requests on a pool thread until the client ends, the processor returns
         * false, or the server stops.
         */
        public class WorkerProcess extends TaskExecutor.Task {
            /**
             * Keeps the header flush and onCancel's close from overlapping.
             */
            public final Object lock = new Object();
            public final org.apache.thrift.TProcessor processor;
            public final org.apache.thrift.transport.TTransport transport;

            public WorkerProcess(String name, org.apache.thrift.transport.TTransport transport, org.apache.thrift.TProcessor processor) {
                super(name, null);
                this.transport = transport;
                this.processor = processor;
            }

            /**
             * Removes the entry added in invokeRunnable. A new ConnectionInfo with the same four
             * fields matches it through equals.
             */
            public final void transportEnd() {
                if (this.transport instanceof HttpTransport) {
                    HttpTransport httpTransport = (HttpTransport) this.transport;
                    CalbeDorServer.this.connections.remove(new ConnectionInfo(httpTransport.remoteDevice.uuid, httpTransport.service.sid, httpTransport.connectionId, httpTransport.channel));
                    AppLog.debug("WPServer", describe(false) + " count=" + CalbeDorServer.this.connections.size(), null);
                }
            }

            /**
             * The four values logged come from the HTTP transport. Other transports give a bare
             * label.
             */
            public final String describe(boolean starting) {
                org.apache.thrift.transport.TTransport client = this.transport;
                if (client instanceof HttpTransport) {
                    HttpTransport httpTransport = (HttpTransport) client;
                    return String.format("WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
                            starting ? "Starting" : "Closing", httpTransport.remoteDevice.uuid, httpTransport.service.sid, httpTransport.connectionId, httpTransport.channel);
                }
                return "WorkerProcess:";
            }

            /**
             * Closing the client makes the running process loop fail, and it then exits through
             * its finally block. A close error is only logged.
             */
            @Override
            public void onCancel() {
                synchronized (this.lock) {
                    try {
                        this.transport.close();
                    } catch (Exception e) {
                        AppLog.warn( "WPServer", "Failed to interrupt connection.", e);
                    }
                }
            }

            /**
             * Records the connection, flushes any pending headers, publishes the transport for
             * this thread, and runs the processor in a loop. The finally block undoes every step
             * and wakes any listener waiting to resubmit.
             */
            @Override
            public void invokeRunnable() {
                if (this.transport instanceof HttpTransport) {
                    HttpTransport httpTransport = (HttpTransport) this.transport;
                    CalbeDorServer.this.connections.add(new ConnectionInfo(httpTransport.remoteDevice.uuid, httpTransport.service.sid, httpTransport.connectionId, httpTransport.channel));
                    AppLog.debug("WPServer", describe(true) + " count=" + CalbeDorServer.this.connections.size(), null);
                }
                // The flush runs under the lock so that a concurrent onCancel cannot close the
                // transport in the middle of it.
                synchronized (this.lock) {
                    if (this.transport instanceof HttpTransport) {
                        try {
                            if (this.transport.isOpen()) {
                                ((HttpTransport) this.transport).flushHeaders();
                            }
                        } catch (org.apache.thrift.transport.TTransportException e) {
                            AppLog.error("WPServer", "Fail to flush the headers back", e);
                        }
                    }
                }
                // Set before processing, so the processor's calls on this thread can reach the
                // client's transport.
                CalbeDorServer.currentTransport.set(this.transport);
                CalbeDorServer.threadTransports.put(Thread.currentThread(), this.transport);
                org.apache.thrift.transport.TTransport inputTransport = null;
                org.apache.thrift.transport.TTransport outputTransport = null;
                try {
                    inputTransport = this.transport;
                    outputTransport = this.transport;
                    org.apache.thrift.protocol.TProtocol inputProtocol = CalbeDorServer.this.inputProtocolFactory_.getProtocol(inputTransport);
                    CalbeDorServer.this.outputProtocolFactory_.getProtocol(outputTransport);
                    if (this.transport instanceof HttpTransport) {
                        // HTTP transports supply their own protocol in place of the factory's.
                        inputProtocol = ((HttpTransport) this.transport).getProtocol();
                    }
                    // The same protocol is passed as both input and output. Each call handles one
                    // message, and false or a stopped server ends the loop.
                    while (!CalbeDorServer.this.stopped && this.processor.process(inputProtocol, inputProtocol)) {
                    }
                } catch (org.apache.thrift.transport.TTransportException e2) {
                    // Exceptions of types 4 and 5 are dropped without logging; other transport
                    // failures are logged as a client that died.
                    if (e2.getType() != 5 && e2.getType() != 4) {
                        AppLog.warn("WPServer", "Client " + this.transport + " has died, closing silently.", e2);
                    }
                } catch (org.apache.thrift.TException e4) {
                    AppLog.error("WPServer", "Thrift error occurred during processing of message.", e4);
                } catch (Exception e3) {
                    AppLog.error("WPServer", "Error occurred during processing of message.", e3);
                } finally {
                    // Removes this worker from the per-device map only if it is still the mapped
                    // worker, so a newer connection from the same device keeps its entry.
                    ServerTransport.this.removeOnePerDevice(this);
                    ServerTransport.this.workers.remove(this);
                    transportEnd();
                    threadTransports.remove(Thread.currentThread());
                    currentTransport.remove();
                    if (inputTransport != null) {
                        inputTransport.close();
                    }
                    // Here both references point to the same transport, so only one close runs.
                    if (outputTransport != inputTransport && outputTransport != null) {
                        outputTransport.close();
                    }
                    // Runs last, so a listener waiting in submitWithRetry retries only after this
                    // worker has cleaned up.
                    ServerTransport.this.notifyWaiters();
                }
            }
        }

        /**
         * Set to null by the listener's finally block, under transportLock, once it has closed.
         */
        public org.apache.thrift.transport.TServerTransport address;
        /**
         * A CopyOnWriteArrayList, so onCancel can iterate it while workers remove themselves.
         */
        public List<WorkerProcess> workers;

        /**
         * The task is named "svr_" plus the service id and channel.
         */
        public ServerTransport(org.apache.thrift.transport.TServerTransport transport, String serviceId, String channel) {
            super("svr_" + serviceId + "_" + channel, null);
            this.transportLock = new Object();
            this.address = null;
            this.lock = new Object();
            this.workers = new CopyOnWriteArrayList();
            this.waiters = new Object();
            this.localDeviceId = AndroidUtils.getLocalDeviceId();
            this.onePerRemoteDevice = false;
            this.address = transport;
            this.serviceId = serviceId;
            this.channel = channel;
        }

        /**
         * Sets the policy flag and starts listening. A listen failure returns at once, without
         * reaching onTransportExited. Each accepted client gets its processor and connection info
         * and is wrapped in a worker and submitted. A rejection sends 503 and the loop goes on,
         * while other errors send 507 or 500 and are counted. The finally block closes the
         * transport and wakes onCancel.
         */
        @Override
        public void invokeRunnable() {
            AppLog.debug("WPServer", "Running transport listener for: " + this.serviceId, null);
            // The policy flag comes from the current set, in case the set changed before this
            // listener started.
            setOnePerRemoteDevice(CalbeDorServer.this.connectedServiceIds.contains(this.serviceId));
            try {
                // A failed listen skips the finally block below, so address is not set to null.
                this.address.listen();
            } catch (org.apache.thrift.transport.TTransportException e) {
                AppLog.error("WPServer", "Error occurred during listening.", e);
                AppLog.debug("WPServer", "Exiting transport listener: " + this.serviceId, null);
                return;
            }
            try {
                if (CalbeDorServer.this.eventHandler_ != null) {
                    CalbeDorServer.this.eventHandler_.preServe();
                }
                int failures = 0;
                while (!CalbeDorServer.this.stopped) {
                    org.apache.thrift.transport.TTransport client = null;
                    try {
                        client = this.address.accept();
                        // Looked up again for each client, so a callback processor is found by the
                        // sid it registered.
                        org.apache.thrift.TProcessor processor = CalbeDorServer.this.findProcessorByServiceId(this.serviceId).getProcessor();
                        // Runs before the worker exists, so the header is in place when the worker
                        // flushes headers.
                        applyDirectConnectionInfo(CalbeDorServer.this, client, this.serviceId);
                        if (client != null && processor != null) {
                            WorkerProcess worker = new WorkerProcess(this.serviceId, client, processor);
                            this.workers.add(worker);
                            try {
                                // When an older connection was cancelled, its worker may still
                                // hold a pool thread, so the submit waits and retries instead of
                                // failing at once.
                                if (interruptPreviousConnection(worker)) {
                                    submitWithRetry(worker);
                                } else {
                                    CalbeDorServer.this.threadPool.submitTask(worker);
                                }
                            } catch (RejectedExecutionException e) {
                                // The worker is removed from both structures before rethrowing, so
                                // the catch block below only has to reply to the client and close
                                // it.
                                this.workers.remove(worker);
                                removeOnePerDevice(worker);
                                throw e;
                            }
                        }
                    } catch (RejectedExecutionException e) {
                        AppLog.error("WPServer",
                                "Failed to execute connection, too many connections active. sid=" + this.serviceId
                                        + " Error Message :" + e.getMessage(), null);
                        // The status is set on the HTTP client before it is closed.
                        if (client instanceof HttpTransport) {
                            ((HttpTransport) client).statusCode = 503;
                        }
                        CalbeDorServer.this.logConnections("doRun(): RejectedExecutionException");
                        if (client != null) {
                            client.close();
                        }
                    } catch (Exception e) {
                        if (client instanceof HttpTransport) {
                            if (e instanceof DirectConnectionException) {
                                ((HttpTransport) client).statusCode = 507;
                            } else {
                                ((HttpTransport) client).statusCode = 500;
                            }
                        }
                        // failures is never reset after a successful accept, so the eleventh
                        // failure over the listener's whole life ends it, not only the eleventh in
                        // a row.
                        if (!CalbeDorServer.this.stopped) {
                            failures++;
                            AppLog.warn("WPServer",
                                    "Transport error occurred during acceptance of message. #Failure :" + failures, e);
                        }
                        // More than 10 failed acceptances stop the listener.
                        if (failures > 10) {
                            AppLog.warn("WPServer",
                                    "Failure :" + failures + " exceeded max retries at :10. Stopping server.", null);
                            if (client != null) {
                                client.close();
                            }
                            break;
                        }
                        if (client != null) {
                            client.close();
                        }
                    }
                }
            } finally {
                // Runs however the loop ends, whether through stopped, the failure limit, or an
                // unexpected exception.
                try {
                    this.address.close();
                } catch (Exception e) {
                    AppLog.warn("WPServer", "Could not close server transport: " + e, null);
                }
                // Wakes onCancel if it is waiting for this listener to finish closing.
                synchronized (this.transportLock) {
                    this.address = null;
                    this.transportLock.notifyAll();
                }
            }
            AppLog.debug("WPServer", "Exiting transport listener: " + this.serviceId, null);
            // Called after address is null and outside transportLock.
            CalbeDorServer.this.onTransportExited(this);
        }

        /**
         * Does nothing if the value is unchanged. Enabling starts with an empty map, so
         * connections accepted earlier are not tracked; disabling drops the map.
         */
        public final void setOnePerRemoteDevice(final boolean enabled) {
            if (enabled != this.onePerRemoteDevice) {
                AppLog.info("WPServer",
                        "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + enabled + " service Id: " + this.serviceId, null);
                this.onePerRemoteDevice = enabled;
                synchronized (this.lock) {
                    if (enabled) {
                        // The map is replaced under lock, since the accept loop and the workers
                        // use it under the same lock.
                        this.onePerDevice = new HashMap();
                    } else {
                        this.onePerDevice = null;
                    }
                }
            }
        }


        /**
         * Maps a remote device uuid to the newest worker from that device. It is null while the
         * policy is off.
         */
        public Map<String, WorkerProcess> onePerDevice = null;

        /**
         * Removes the entry only if it still points to this worker. Example: device U had worker A
         * and then B replaced it. When A ends, the map shows B and is left alone.
         */
        public final void removeOnePerDevice(WorkerProcess worker) {
            HttpTransport httpTransport = getOnePerDeviceTransport(worker);
            if (httpTransport != null) {
                synchronized (this.lock) {
                    // The policy may have been turned off since the transport check, so the map is
                    // checked for null again.
                    if (this.onePerDevice != null && worker == this.onePerDevice.get(httpTransport.remoteDevice.uuid)) {
                        this.onePerDevice.remove(httpTransport.remoteDevice.uuid);
                    }
                }
            }
        }

        /**
         * Maps the device to the new worker first, then cancels the previous worker outside the
         * lock and records a metric. Returns true only when a previous worker was replaced.
         * Example: device U holds A and then B arrives; U now maps to B, A is cancelled, and the
         * method returns true.
         */
        public final boolean interruptPreviousConnection(WorkerProcess worker) {
            WorkerProcess previous;
            HttpTransport httpTransport = getOnePerDeviceTransport(worker);
            if (httpTransport != null) {
                synchronized (this.lock) {
                    // put returns the worker that this new worker replaces.
                    previous = this.onePerDevice != null ? this.onePerDevice.put(httpTransport.remoteDevice.uuid, worker) : null;
                }
                if (previous != null) {
                    HttpTransport previousTransport = (HttpTransport) previous.transport;
                    StringBuilder sb = new StringBuilder();
                    sb.append("ONE_PER_REMOTE_DEVICE_");
                    sb.append(this.serviceId);
                    AppLog.recordMetric(null, sb.toString(), AppLog.LogSink.MetricType.COUNTER, 1.0d);
                    AppLog.debug("WPServer",
                            String.format("CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: UUID: %s Service Id: %s, Connection Id: %s Channel: %s ", new Object[]{previousTransport.remoteDevice.uuid, this.serviceId, previousTransport.connectionId, previousTransport.channel}), null);
                    // Closes the older client's transport, which ends its process loop.
                    previous.onCancel();
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the HTTP transport only when the policy is on and the client is not this device.
         * Otherwise it returns null, which turns off both the tracking and the interruption.
         */
        public final HttpTransport getOnePerDeviceTransport(WorkerProcess worker) {
            if (this.onePerRemoteDevice) {
                org.apache.thrift.transport.TTransport client = worker.transport;
                if (client instanceof HttpTransport) {
                    HttpTransport httpTransport = (HttpTransport) client;
                    // Connections from the local device are never limited.
                    if (!this.localDeviceId.equals(httpTransport.remoteDevice.uuid)) {
                        return httpTransport;
                    }
                }
            }
            return null;
        }

        /**
         * Closes the listening transport and waits up to 6666 ms for the listener's finally block
         * to null address and notify. Then it cancels every worker. wait releases transportLock,
         * which lets the listener enter its synchronized block.
         */
        @Override
        public void onCancel() {
            synchronized (this.transportLock) {
                if (this.address != null) {
                    this.address.close();
                    try {
                        // If the listener does not notify in time, the wait simply ends and the
                        // workers are cancelled anyway.
                        this.transportLock.wait(6666L);
                    } catch (InterruptedException e) {
                        AppLog.error( "WPServer", "Exception when waiting for server transport to interrupt", e);
                    }
                }
                // Workers that started after the listener closed are still in the list and are
                // cancelled too.
                for (WorkerProcess next : this.workers) {
                    AppLog.debug( "WPServer", next + " is interrupted", null);
                    next.onCancel();
                }
            }
        }

        /**
         * Notifies only under the policy, because submitWithRetry runs only after a previous
         * connection was interrupted, which needs the policy.
         */
        public final void notifyWaiters() {
            if (this.onePerRemoteDevice) {
                synchronized (this.waiters) {
                    this.waiters.notifyAll();
                }
            }
        }

        /**
         * Tries at most five times. After each rejection it waits up to 500 ms for a finishing
         * worker to call notifyWaiters. After the fifth rejection it throws
         * RejectedExecutionException without submitting the worker.
         */
        public final void submitWithRetry(WorkerProcess worker) {
            // Counts rejected attempts; a successful submit leaves the loop through the break.
            int i = 0;
            while (true) {
                if (i < 5) {
                    try {
                        CalbeDorServer.this.threadPool.submitTask(worker);
                        break;
                    } catch (RejectedExecutionException e) {
                        synchronized (this.waiters) {
                            try {
                                // An interrupt during the wait is swallowed and still counts as
                                // one attempt.
                                this.waiters.wait(500L);
                            } catch (InterruptedException e2) {
                            }
                            i++;
                        }
                    }
                } else {
                    // The accept loop catches this, removes the worker, and replies 503.
                    throw new RejectedExecutionException("Thread pool full after 5 attempts.");
                }
            }
        }
    }

    /**
     * Identifies one running HTTP connection, so it can be removed from the connections list by
     * value.
     */
    public static class ConnectionInfo {
        public String connectionId;
        public String serviceId;
        public String uuid;
        public String channel;

        public ConnectionInfo(String uuid, String serviceId, String connectionId, String channel) {
            this.uuid = uuid;
            this.serviceId = serviceId;
            this.connectionId = connectionId;
            this.channel = channel;
        }

        /**
         * Two nulls are equal; one null is never equal to a non-null value.
         */
        public static boolean objectsEqual(Object first, Object second) {
            if (first == second) {
                return true;
            }
            if (first == null || second == null) {
                return false;
            }
            return first.equals(second);
        }

        /**
         * Equal only when all four fields are equal, with nulls allowed in any field.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ConnectionInfo)) {
                return false;
            }
            ConnectionInfo other = (ConnectionInfo) obj;
            if (!objectsEqual(this.uuid, other.uuid) || !objectsEqual(this.serviceId, other.serviceId) || !objectsEqual(this.connectionId, other.connectionId) || !objectsEqual(this.channel, other.channel)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return String.format("ConnectionInfo: | UUID: %s | Service Id: %s | Connection Id: %s | Channel %s |", this.uuid, this.serviceId, this.connectionId, this.channel);
        }
    }
}
