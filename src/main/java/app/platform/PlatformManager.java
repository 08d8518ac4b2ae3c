/*
 * Holds the single process-wide platform manager. create loads the implementation class by name
 * through reflection and passes it to initialize. initialize takes the manager from that
 * implementation's getRegistry and attaches the platform object and its internal and external
 * channel maps to it. start and stop share a static counter, so only the first start brings up the
 * platform, channel factories and channels, and only the matching last stop takes them down.
 * Components are looked up on the platform object first, then on the implementation, and listeners
 * are sorted into the EventManager's lists by the interfaces they implement.
 */
package app.platform;

import android.content.Context;

import app.device.ChannelManager;
import app.device.DeviceManager;
import e.e.a.h.events.EventManager;
import e.e.a.h.listeners.ChangeListener;
import e.e.a.h.listeners.LifecycleListener;
import e.e.a.h.listeners.Listener;
import e.e.a.h.listeners.NetworkListener;
import e.e.a.h.listeners.ProbeListener;
import e.e.a.h.listeners.ReadyListener;
import e.e.a.h.listeners.RouteListener;
import e.e.a.h.listeners.ServiceListener;
import app.device.rpc.ServiceDescription;
import app.support.AppLog;
import app.support.NetworkPrefs;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformManager {

  /**
   * initialize sets this once and throws if it is already set; the getters read it under the class
   * lock.
   */
  public static PlatformManager instance = null;
  /**
   * Static, so the count is shared by the whole process; start and stop change it while holding
   * the manager's lock.
   */
  public static AtomicInteger startCount = new AtomicInteger();
  public PlatformApi<? extends PlatformInstance<?>> platformFactory;
  public PlatformInstance<? extends PlatformCallback> platform;
  public EventManager eventManager = new EventManager();
  /**
   * attachPlatform replaces both maps with those the implementation builds, so these empty maps
   * only matter before it runs.
   */
  public Map<String, ChannelManager> channelFactories = new ConcurrentHashMap<String, ChannelManager>();
  public Map<String, DeviceManager> channels = new ConcurrentHashMap<String, DeviceManager>();

  public static synchronized PlatformManager create(PlatformCallback ctx) {
    PlatformApi platformApi;
    try {
      // The implementation must declare a constructor taking exactly one PlatformCallback. Any
      // reflection failure becomes an IllegalArgumentException that keeps the cause.
      Class[] args = {PlatformCallback.class};
      platformApi = (PlatformApi) Class
          .forName("app.platform.q")
          .getDeclaredConstructor(args)
          .newInstance(ctx);
    } catch (InstantiationException | IllegalAccessException | ClassCastException |
        ClassNotFoundException | SecurityException | NoSuchMethodException |
        InvocationTargetException e) {
      throw new IllegalArgumentException("Could not load default Whisperlink SDK Implementation.", e);
    }
    return initialize(platformApi);
  }

  public ScopeHolder getDeviceInfo() {
    return this.platformFactory.getConfig();
  }

  public static synchronized PlatformManager getInstance() {
    return peekInstance();
  }

  public static synchronized PlatformManager peekInstance() {
    return instance;
  }

  public static synchronized PlatformManager initialize(PlatformApi<? extends PlatformInstance<?>> val) {
    if (instance != null) {
      throw new InvalidParameterException("Platform already initialized!!");
    }
    // The stored manager comes from the implementation's getRegistry rather than from this class,
    // and attachPlatform then runs on that object.
    instance = val.getRegistry();
    instance.attachPlatform(val);
    return instance;
  }

  public <T extends PlatformInstance<?>> void attachPlatform(PlatformApi<T> platformFactory) {
    this.platformFactory = platformFactory;
    platformFactory.shutdown();
    // The descriptor has to exist before the channel maps are built, because both create methods
    // receive it.
    T platform = platformFactory.getDescriptor();
    this.platform = platform;
    platformFactory.isRunning();
    platformFactory.isStarted();
    this.channelFactories = platformFactory.createInternalChannels(platform);
    this.channels = platformFactory.createExternalChannels(platform);
  }


  public String getPackageName() {
    Context ctx = ((GenericAndroidPlatform)platform).context;
    // A platform without a context falls back to a fixed default package name.
    return ctx != null ? ctx.getPackageName() : "com.amzn.wp.default";
  }

  public void start() {
    AppLog.info("PlatformManager", "Starting; waiting on platform.waitForStart().", null);
    synchronized (this) {
      // Example: the first call moves the counter from 0 to 1 and starts everything; a second call
      // moves it to 2 and only logs.
      int count = startCount.incrementAndGet();
      if (count <= 1) {
        AppLog.info("PlatformManager", "Starting platform; counter=" + count, null);
        ((GenericAndroidPlatform)this.platform).start();
        AppLog.debug("PlatformManager", "Starting channel factories.", null);

        for (ChannelManager cx : this.channelFactories.values()) {
          cx.start();
        }

        AppLog.debug("PlatformManager", "Start; initializing consumer.", null);
        // Channel factories start before the consumer is initialized, and external channels start
        // after it.
        this.initializeConsumer();

        for (DeviceManager control : this.channels.values()) {
          control.start();
        }

        this.eventManager.notifyStart();
        AppLog.info("PlatformManager", "Started.", null);
      } else {
        AppLog.info("PlatformManager", "Start request ignored; already started, counter=" + count, null);
      }
    }
  }

  /**
   * Stops in the reverse order of start. A stop at 0 leaves the count at 0 and returns, so the
   * next start brings it to 1 and starts.
   */
  public void stop() {
    synchronized (this) {
      AppLog.recordMetric(null, null, AppLog.LogSink.MetricType.RECORD, 0.0);
      AppLog.info("PlatformManager", "Stopping.", null);
      // Example: after two starts the counter is 2. The first stop leaves 1 and only logs; the
      // second reaches 0 and shuts everything down.
      int count = startCount.decrementAndGet();
      AppLog.info("PlatformManager", "Stopping platform manager, counter=" + count, null);
      if (count >= 1) {
        AppLog.info("PlatformManager", "Stop aborted; other components are using the platform object; counter=" + count, null);
      } else {
        if (count < 0) {
          AppLog.info("PlatformManager", "Stop request ignored; already stopped.", null);
          startCount.incrementAndGet();
          return;
        }

        // Listeners are notified first, while channels are still up.
        this.eventManager.notifyStop();

        for (DeviceManager control : this.channels.values()) {
          control.stop();
        }

        for (ChannelManager cx : this.channelFactories.values()) {
          cx.stop();
        }

        ((GenericAndroidPlatform)this.platform).stop();
        AppLog.info("PlatformManager", "Stopped.", null);
      }
    }
  }

  public synchronized <F extends PlatformComponent> boolean isAvailable(Class<F> val) {
    // Returns true when either the platform object's component map or the implementation knows the
    // type; the platform object is checked first.
    return this.platform != null && ((GenericAndroidPlatform)(this.platform)).platformComponents.containsKey(val) || this.platformFactory != null && this.platformFactory.hasComponent(val);
  }

  public synchronized <F extends PlatformComponent> F getInterface(Class<F> val) {
    // The platform object's own components take precedence, so a type present in both places
    // resolves to its entry. An unknown type throws RegistrarException.
    if (this.platform != null && ((GenericAndroidPlatform)(this.platform)).platformComponents.containsKey(val)) {
      return (F)((GenericAndroidPlatform)(this.platform)).platformComponents.get(val);
    } else if (this.platformFactory != null && this.platformFactory.hasComponent(val)) {
      return this.platformFactory.getComponent(val);
    } else {
      throw new RegistrarException();
    }
  }

  public void onNetworkEvent(NetworkPrefs ne) {
    AppLog.info("PlatformManager", "onNetworkEvent " + ne.toString(), null);

    for (DeviceManager cx : this.channels.values()) {
      // Every external channel receives the network event before the event manager broadcasts it.
      cx.addListener(ne);
    }

    this.eventManager.notifyRoute(ne);
    if (ne.ethernetPref) {
      AppLog.recordMetric(null, null, AppLog.LogSink.MetricType.RECORD, 0.0);
    }
  }

  public ChannelManager getChannelFactory(ServiceDescription sd, String channel) {
    // An unknown name yields null, while a null name makes ConcurrentHashMap.get throw
    // NullPointerException.
    return this.channelFactories.get(channel);
  }

  public Collection<DeviceManager> getChannels() {
    return this.channels.values();
  }

  public DeviceManager getChannel(String channel) {
    // Null and empty ids both return null without touching the map, which would throw on a null
    // key.
    if (org.apache.commons.lang3.StringUtils.isEmpty(channel)) {
      AppLog.warn("PlatformManager", "Input channel id is null, can't query external channel", null);
      return null;
    } else {
      return this.channels.get(channel);
    }
  }

  public String getPlatformId() {
    throw null;
  }

  public void initializeConsumer() {
    throw null;
  }

  /**
   * The checks are independent rather than else-if, so a listener implementing several interfaces
   * joins every matching list. A null listener is logged and, since instanceof is false for null,
   * is added nowhere.
   */
  public void registerListener(Listener listener) {
    EventManager eventManager = this.eventManager;
    if (listener == null) {
      AppLog.error("EventManager", "Cannot register a null listener", null);
    }
    if (listener instanceof ChangeListener) {
      eventManager.changeListeners.add((ChangeListener)listener);
    }
    if (listener instanceof NetworkListener) {
      eventManager.networkListeners.add((NetworkListener)listener);
    }
    if (listener instanceof ProbeListener) {
      eventManager.probeListeners.add((ProbeListener)listener);
    }
    if (listener instanceof ReadyListener) {
      eventManager.readyListeners.add((ReadyListener)listener);
    }
    if (listener instanceof RouteListener) {
      eventManager.routeListeners.add((RouteListener)listener);
    }
    if (listener instanceof LifecycleListener) {
      eventManager.lifecycleListeners.add((LifecycleListener)listener);
    }
    if (listener instanceof ServiceListener) {
      eventManager.serviceListeners.add((ServiceListener)listener);
    }
  }
}
