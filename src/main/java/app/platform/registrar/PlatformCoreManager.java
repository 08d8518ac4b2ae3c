/*
 * Loads and runs the core of the platform. On attach it builds the external request pool, a system
 * service registry around a new RegistrarService, the explorer table and a secure and a plain
 * ThreadPoolServiceRouter for each channel. attachPlatform must run before start, stop,
 * getRegistrar and getChannelFactory, since they read the registries and routers it fills. start
 * launches the factory and system servers and then hands each router to the pool; stop shuts down
 * routers first and system servers last. Network preference changes reach the registrar's
 * discovery manager, and transports whose network is gone are dropped from its store.
 */
package app.platform.registrar;

import app.device.ChannelManager;
import app.device.DeviceManager;
import app.service.core.transport.DelegateTransport;
import app.device.TransportFactory;
import app.device.rpc.ServiceDescription;
import app.discovery.DeviceManagerService;
import app.discovery.DiscoveryManager;
import app.discovery.Explorer;
import app.discovery.ExplorerProvider;
import app.discovery.RegistrarService;
import app.discovery.ThreadPoolServiceRouter;
import app.discovery.DiscoveryStore;
import app.platform.PlatformApi;
import app.platform.PlatformInstance;
import app.platform.PlatformManager;
import app.service.core.DefaultService;
import app.service.core.Service2;
import app.support.AppLog;
import app.support.NetworkPrefs;
import app.support.TaskExecutor;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The PlatformCoreManager is the loader of the core services (Registrar, DeviceManager) 
 * and Explorers. It is responsible for loading the ExternalConnections and create the 
 * ServiceRouters that allow external devices to connect to the local platform.
 */
public class PlatformCoreManager extends PlatformManager {

    /** routers for each channel (and security) pair */
    public ArrayList<ThreadPoolServiceRouter> routers;

    /** thread pool used to handle external requests */
    public TaskExecutor externalPool;

    /**
     * Set true at the top of start and cleared by stop or by a failed server start. It keeps start
     * from running twice.
     */
    public volatile boolean started;

    /** loaded system service */
    public ServiceRegistry systemServices;

    /** services provided by factories */
    public List<ServiceRegistry> factoryServices = new LinkedList<>();

    /** the platform container for this service host */
    public ServiceContainer<?> container;

    /** explorer id to explorer */
    public Map<String,Explorer> transportsByName;


    /**
     * Gives the same result as peekInstance. Both cast the shared PlatformManager.instance, so
     * they return null while it is null, and they throw ClassCastException if it holds another
     * PlatformManager subclass.
     */
    public static synchronized PlatformCoreManager getInstance() {
        return peekInstance();
    }



    public static synchronized PlatformCoreManager peekInstance() {
        return  (PlatformCoreManager) PlatformManager.instance;
    }



    /**
     * Sets instance platform
     */
    @Override
    public synchronized <T extends PlatformInstance<?>> void attachPlatform(
            PlatformApi<T> platform) {
        // The platform must be a ServiceContainer or this cast throws. Every later step reads this
        // field.
        container = (ServiceContainer<?>) platform;

        // create pool for external connections
        externalPool = new TaskExecutor("ExternalConnectionPool");

        // A container whose name equals this fixed value gets a pool of 300 threads. Every other
        // container gets 100.
        if ("77646f5a4f3166637627abe998e7a1470fe72d8b430f067dafa86263f1f23f94".equals(container.getName())) {
            AppLog.info("PlatformCoreManager", "Creating externalConnectionPool with 300 threads.", null);
            externalPool.initialize(300, null, true);
        } else {
            externalPool.initialize(100, null, true);
        }
        
        // The pool is built before the base attach and before loadRouters, because createRouter
        // hands externalPool to each router it builds.
        super.attachPlatform(platform);

        // Load system services
        loadSystemServices();

        // get table of explorer ids to explorers
        transportsByName = container.getConfigs();

        // System services are loaded before the routers because createRouter asks getRegistrar for
        // the registrar, which stays null until systemServices is set. loadTransports adds into
        // the map just read from container.getConfigs(), so it must follow that assignment.
        loadTransports();
        
        // create routers for received requests from connecting devices
        // i.e accept external requests and process them locally
        loadRouters();
    }

    


    @Override
    public String getPlatformId() {
        return container.getName();
    }



    @Override
    public synchronized void start() {

        // A second call only logs and returns.
        if(started) {
            AppLog.info("PlatformCoreManager", "Start request ignored; already started.", null);
            return;
        }
        started = true;

        super.start();

        // start system services
        
        AppLog.info("PlatformCoreManager", "Starting system servers...", null);
        
        // Factory servers start before the system server. On a TException, started is cleared so a
        // later start can try again, and the error is rethrown as an unchecked
        // IllegalStateException.
        try {
            if (factoryServices != null) {
                for (ServiceRegistry reg : factoryServices) {
                    reg.server.start();
                }
            }
            systemServices.server.start();
        } catch (org.apache.thrift.TException e) {
            started = false;
            throw new IllegalStateException("System servers failed to start", e);
        }

        // start external connections
        // these external connections are started in separate threads

        AppLog.debug("PlatformCoreManager", "Start listening on external connections", null);

        // Each router is started on externalPool through RouterRetryTask, so start returns without
        // waiting for any router to listen.
        for (ThreadPoolServiceRouter router : routers) {
            externalPool.execute("startRouter", new RouterRetryTask(this, router));
        }
        AppLog.info("PlatformCoreManager", "Started.", null);
    }

    
    
    @Override
    public synchronized void stop() {
        // The flag is cleared before anything is stopped. stop does not check it, so the whole
        // sequence runs even if start never ran.
        started = false;

        // 1. stop external connections
        AppLog.debug("PlatformCoreManager", "Stopping routers.", null);

        // Routers are stopped before discovery, the base class and the system servers.
        for (ThreadPoolServiceRouter router : routers) {
            router.stop();
        }

        // stop discovery
        AppLog.debug("PlatformCoreManager", "Stopping discovery.", null);
        // getRegistrar returns null when system services were never loaded, and then discovery is
        // not stopped.
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
        	registrar.stopDiscovery();
        }        
        
        
        super.stop();
        
        // 2. next stop system servers
        AppLog.debug("PlatformCoreManager", "Stopping system servers.", null);
        // Factory servers are stopped first and the system server last, the same order that start
        // used.
        if (factoryServices != null) {
        	for (ServiceRegistry reg : factoryServices) {
        		 reg.server.stopDefault();
        	}
        }
        systemServices.server.stopDefault();
        AppLog.debug("PlatformCoreManager", "Stopped.", null);
    }



    /**
     * Finds the registrar in systemServices by the sid from
     * AndroidUtils.getRegistrarDescription(). It returns null before loadSystemServices has run or
     * when no service holds that sid.
     */
    public synchronized RegistrarService getRegistrar() {

        if (this.systemServices != null) {
        	String registrarSid = AndroidUtils.getRegistrarDescription().sid;
        	RegistrarService ret = (RegistrarService)systemServices.services.get(registrarSid);
        	return ret;
        } else {
            return null;
        }
    }



    public final synchronized boolean isStarted() {
        return this.started;
    }



    /**
     * Adds the explorers of every ExplorerProvider in the lookup to transportsByName.
     */
    public final void loadTransports() {
        // Explorers come from the ExplorerProvider factories in the container state. An explorer
        // whose id is already in the table replaces that entry, and a provider that returns null
        // is skipped.
        Collection<? extends ExplorerProvider> providers = container.getState()
                .getFactories(ExplorerProvider.class);

        for (ExplorerProvider pp : providers) {
            Explorer[] exps = pp.getExplorers();
            
            if (exps != null) {
                for (Explorer ex : exps) {
                    transportsByName.put(ex.getId(), ex);
                }
            }
        }
    }



    /**
     * Builds up to two routers for each entry of the inherited channels map. A secure router is
     * built only when a TransportFactory is available, and the list's capacity allows for both
     * routers.
     */
    public final void loadRouters() {
        ThreadPoolServiceRouter secureRouter;
        ThreadPoolServiceRouter plainRouter;
        AppLog.info("PlatformCoreManager", "loading routers", null);
        // create routers for each transport
        this.routers = new ArrayList<ThreadPoolServiceRouter>(2 * this.channels.size());

        // secure routers are only created if a TransportFactory is available
        boolean needsSecurity = isAvailable(TransportFactory.class);

        for (DeviceManager channel : channels.values()) {
            // if there is security create the normal and the secure versions
            // else just the regular
            
            secureRouter = null;

            if (needsSecurity) {
                secureRouter = createRouter(channel, true);
                if (secureRouter != null) {
                    this.routers.add(secureRouter);
                }
            }
            plainRouter = createRouter(channel, false);
            if (plainRouter != null) {
                this.routers.add(plainRouter);
            }
            // A channel for which neither router could be created is stopped.
            if (secureRouter == null && plainRouter == null) {
                channel.stop();
            }
        }
    }

   
    
    /**
     * Builds the system ServiceRegistry keyed by service sid. It holds the registrar, its listener
     * bridge and a DeviceManagerService that shares the registrar's discovery manager, followed by
     * the container's own services.
     */
    public final void loadSystemServices() {
        ServiceRegistry reg;
        AppLog.info("PlatformCoreManager", "Loading system services:", null);
        
        // load system services

        // Registrar service
        Map<String, Service2> services = new HashMap<>();

        RegistrarService registrar = new RegistrarService();
        services.put(registrar.description.sid, registrar);

        AppLog.info("PlatformCoreManager", "Registrar loaded.", null);

        Service2 listenerBridge = registrar.listenerBridge;
        services.put(listenerBridge.getDescription().sid, listenerBridge);

        AppLog.info("PlatformCoreManager", "ServiceDiscovery loaded.", null);

        DefaultService dmService = new DeviceManagerService(registrar.discoveryManager);
        services.put(dmService.description.sid, dmService);

        AppLog.info("PlatformCoreManager", "DeviceManagerService loaded", null);

        // putAll runs last, so a container service with the same sid as a core service replaces it
        // in the map.
        services.putAll(container.getServices());

        this.systemServices = new ServiceRegistry(services, 30, registrar);

        AppLog.info("PlatformCoreManager", "Loading factory system services:", null);
        Collection<? extends ServiceFactory> factories = container.getState().getFactories(ServiceFactory.class);
        
        // The try wraps the whole loop, so an exception from one factory skips all remaining
        // factories. Registries already added stay in factoryServices, and a null registry is
        // dropped.
        try {

            for (ServiceFactory fact : factories) {
            	reg = fact.createService(registrar);
            	if (reg != null) {
            		factoryServices.add(reg);
            	}
            }

        } catch (Exception ex) {
            AppLog.warn("PlatformCoreManager", "Failed to load factory services", ex);
        }
        
    }



    /**
     * Returns a router that has not been started yet. It returns null when no transport could be
     * created or when an exception occurred.
     */
    public final ThreadPoolServiceRouter createRouter(DeviceManager channel, boolean needSecurity) {
        org.apache.thrift.transport.TServerTransport transport = null;
        DelegateTransport serverTransport;
        ThreadPoolServiceRouter router;
        String channelName = channel.getName();
        RegistrarService registrar;
        router = null;

        try {
            // create connection needed by this router
            transport = createTransport(channel, needSecurity);

            // The registrar can be null if system services are not loaded. It is passed to the
            // router as it is.
            registrar = getRegistrar();

            if (transport != null) {

                serverTransport = createServerTransport(transport, channelName, needSecurity);

                router = new ThreadPoolServiceRouter(serverTransport, registrar, needSecurity, externalPool,
                        channelName);

                AppLog.info("PlatformCoreManager", "Loaded Service router for external transport=" + channelName
                        + ", secure=" + needSecurity, null);

                // routers are started in start()
                return router;
            } else {
                AppLog.error("PlatformCoreManager", "Failed to create ServerTransport", null);
            }

        } catch (Exception x) {
            AppLog.warn("PlatformCoreManager", "Exception when creating service router for " + channelName, x);
            // On failure, a router that was built is stopped. If no router was built, the raw
            // transport is closed if one exists.
            if (router != null) {
                router.stop();
            } else if (transport != null) {
                transport.close();
            }

        }
        // Reached on every failure path, since the success path returns inside the try.
        AppLog.error("PlatformCoreManager",
                "Failed to start service router for " + channelName + ", secure=" + needSecurity, null);
        return null;

    }



    /**
     * Creates the server transport of the channel, which lets the router listen to incoming
     * requests. Tries up to three times while no transport was created.
     */
    public final org.apache.thrift.transport.TServerTransport createTransport(DeviceManager channel, boolean needsSecurity) {
        org.apache.thrift.transport.TServerTransport ret = null;
        int tryNr;
        // Example: the first try throws and the second returns null, so a third try runs; a
        // non-null result from it ends the loop. After three failed tries, ret is still null.
        for (tryNr = 0; (tryNr < 3) && (ret == null); tryNr++) {
            try {
                // retry while null is returned; exceptions are logged and ignored
                if (needsSecurity) {
                    // Secure routers use the channel's write channel and plain routers use its
                    // read channel.
                    ret = channel.getWriteChannel();
                    AppLog.info("PlatformCoreManager", "Created secure transport:" + ret, null);
                    // Only logs whether the TServerSocket has an underlying socket; ret is
                    // returned unchanged.
                    if (ret instanceof org.apache.thrift.transport.TServerSocket) {
                        org.apache.thrift.transport.TServerSocket s = (org.apache.thrift.transport.TServerSocket) ret;
                        AppLog.debug("PlatformCoreManager",
                                "  A ServerSocket with non-null content?" + (s.getServerSocket() != null), null);
                    }
                } else {
                	ret = channel.getReadChannel();
                }
            } catch (Exception ex) {
                AppLog.warn("PlatformCoreManager", "Exception when creating server transport for channel :"
                        + channel.getName() + ": is secure? :" + needsSecurity + ", retries="
                        + tryNr, ex);
                
            }
        }
        return ret;

    }



    public final DelegateTransport createServerTransport(org.apache.thrift.transport.TServerTransport localDeviceAddr,
            String channelName, boolean needsSecurity) {
        DelegateTransport ret;

        // The secure path needs a TransportFactory. loadRouters asks for security only after
        // isAvailable(TransportFactory.class) is true.
        if (needsSecurity) {
            TransportFactory factory = getInterface(TransportFactory.class);
            ret = factory.createConnection(localDeviceAddr,
            		null,
                    channelName, false, false);
        } else {
            ret = new DelegateTransport(localDeviceAddr, channelName);
        }

        return ret;
    }



    @Override
    public void onNetworkEvent(NetworkPrefs pref) {
        // The base class handles the event first. Without a registrar, the discovery part is
        // skipped with a warning.
        super.onNetworkEvent(pref);
        RegistrarService reg = getRegistrar();
        if (reg != null) {
            DiscoveryManager discovery = reg.discoveryManager;
            AppLog.debug("DiscoveryManager", "onNetworkEvent " + pref.toString(), null);
            // A set, so a transport type shared by several explorers is removed from the store
            // only once.
            HashSet<String> disabledTransports = new HashSet<>();
            Collection<Explorer> explorers = discovery.getExplorers();
            // The merger sees the event before any explorer does.
            discovery.merger.onNetworkEvent(pref);
            for (Explorer explorer : explorers) {
                explorer.onEvent(pref);
                // The condition below depends on the type. "cloud" is disabled when
                // pref.wifiEthMobile is false, "inet" is disabled when pref.ethernetPref is false,
                // and any other type is never disabled. Example: with ethernetPref false, an
                // "inet" explorer's type is collected.
                String transport = explorer.getType();
                // collect transports that are no longer available
                if ("cloud".equals(transport) ? !pref.wifiEthMobile
                        : "inet".equals(transport) ? !pref.ethernetPref : false) {
                    disabledTransports.add(explorer.getType());
                }
            }
            for (String transport : disabledTransports) {
                DiscoveryStore store = discovery.store;
                // An invalid type throws IllegalArgumentException, and transports already removed
                // earlier in this loop stay removed.
                if (AndroidUtils.isInvalidId(transport)) {
                    throw new IllegalArgumentException("Invalid transport id=" + transport);
                }
                store.removeTransport(transport);
            }
        } else {
            AppLog.warn("PlatformCoreManager", "Explorer onNetworkEvent change ignored since registrar is null", null);
        }
    }



    /*
     * Returns the factory for the channel of that service. Services hosted by the system or
     * factory services use the "cache" channel; otherwise the argument channel is used.
     */
    @Override
    public ChannelManager getChannelFactory(ServiceDescription sd, String channelName) {
        // Example: an sd whose sid is only in a factory registry still maps to "cache", while a
        // null sd always uses channelName. systemServices must be loaded whenever sd is non-null.
        String channel = channelName;
        if (sd != null) {
            String sid = sd.sid;

            boolean isSystem = systemServices.services.containsKey(sid);
            if (!isSystem) {
                for (ServiceRegistry s : this.factoryServices) {
                	if (s.services.containsKey(sid)) {
                		isSystem = true;
                		break;
                	}
                }
            }

            if (isSystem) {
                channel = "cache";
            }
        }
        return channelFactories.get(channel);
    }



    /** The core has no consumer of its own to set up when the platform starts. */
    @Override
    public void initializeConsumer() {
    }

}
