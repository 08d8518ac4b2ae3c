/*
 * Android implementation of the platform API, which PlatformManager.create loads by name. The
 * constructor treats the callback as a HostContext and activates plugins into the inherited
 * registry. getDescriptor builds the GenericAndroidPlatform, installing a log handler, a device
 * id, network components and a startup config read from the app manifest. The two channel builders
 * combine fixed entries with channels that plugins contribute through DeviceList factories.
 * Component lookups and the listener broadcast use the inherited servicesByType map, and
 * getConfigs builds explorers from the channels of the already initialized manager.
 */
package app.platform;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import util.text.StringFormatter;
import e.e.a.core.android.NetworkReceiver;
import app.calbedor.config.WhisperlinkConfig;
import app.discovery.mdns.JmdnsExplorer;
import e.e.a.core.registrar.DeviceContext;
import app.platform.registrar.PlatformCoreManager;
import app.platform.registrar.RegistrarService;
import app.platform.registrar.ServiceContainer;
import app.platform.registrar.ServiceHost;
import app.device.ChannelManager;
import app.device.DeviceList;
import app.device.DeviceManager;
import app.device.ManagedService;
import e.e.a.device.MemoryChannelManager;
import e.e.a.device.local.LocalChannelManager;
import e.e.a.device.ssl.SslRouteProviderFactory;
import app.discovery.Explorer;
import app.discovery.ServiceExplorer;
import e.e.a.h.network.ConnectivityListener;
import e.e.a.h.network.DefaultConnectivityChecker;
import e.e.a.h.network.DeviceInfo;
import e.e.a.h.network.NetworkInfoProvider;
import e.e.a.h.network.NetworkMonitor;
import e.e.a.h.network.NetworkStateProvider;
import e.e.a.i.hashstore.HashServicesHelper;
import app.platform.registrar.ServiceProviderInfo;
import e.e.a.internal.hashstore.route.RouteHashProvider;
import e.e.a.plugin.PluginManager;
import app.device.rpc.CapabilityInfo;
import app.device.rpc.Device;
import app.device.rpc.ExtendedInfo;
import app.support.AppLog;
import app.log2.ByteUtils;
import app.device.rpc.DeregisterUserListenerArgs;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class q extends PluginManager implements ServiceContainer {

  public Context appContext;
  public HostContext config;

  public q(PlatformCallback platformCallback) {
    super();
    // The callback must be a HostContext or the cast throws ClassCastException; its context
    // becomes appContext.
    this.config = (HostContext)platformCallback;
    this.appContext = this.config.context;
    // Runs in the constructor so that plugin entries exist before shutdown and the channel
    // builders query the registry.
    PluginResolver.activatePlugins(this.appContext, registry);
  }

  @Override
  public void shutdown() {
    // Every registered PlatformListener receives the same servicesByType map object.
    for (PlatformListener listener : registry.getFactories(PlatformListener.class)) {
      listener.onServicesReady(this.servicesByType);
    }
  }

  @Override
  public String getPlatformType() {
    return "AOSP";
  }

  @Override
  public PlatformInstance getDescriptor() {
    GenericAndroidPlatform platform = new GenericAndroidPlatform();
    Context context = platform.context = this.config.context;
    AndroidLogHandler logHandler = new AndroidLogHandler(context);
    AppLog.LogSink previousHandler = AppLog.logger;
    // From here on, AppLog output for the whole process goes through the Android handler.
    AppLog.logger = logHandler;
    AppLog.info("WPLOG", "New log handler set is :" + logHandler, null);
    HashMap components = new HashMap<>();
    platform.platformComponents = components;
    platform.platformComponents.put(ConnectivityListener.class, new DefaultConnectivityChecker());
    AppLog.info("GenericAndroidPlatform", "Initializing.", null);

    // The device id is the MD5 of phone, build, android, WiFi and Bluetooth identifiers plus the package name.
    Context deviceContext = platform.context;
    StringBuilder builder = new StringBuilder();
    TelephonyManager telephonyManager = (TelephonyManager)deviceContext.getSystemService("phone");
    // A permission check result of 0 means granted; without READ_PHONE_STATE the phone part is
    // empty.
    String phoneId = deviceContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == 0
        ? telephonyManager.getDeviceId() : "";
    StringBuilder buildInfo = StringFormatter.newBuilder("35");
    StringFormatter.appendLengthModulo(Build.BOARD, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.BRAND, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.CPU_ABI, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.DEVICE, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.DISPLAY, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.HOST, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.ID, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.MANUFACTURER, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.MODEL, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.PRODUCT, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.TAGS, 10, buildInfo);
    StringFormatter.appendLengthModulo(Build.TYPE, 10, buildInfo);
    // The last field adds its length modulo 10 as a single digit, so a 13-character Build.USER
    // adds 3.
    String buildId = buildInfo.append(Build.USER.length() % 10).toString();
    String androidId = Settings.Secure.getString(deviceContext.getContentResolver(), "android_id");
    String wifiMac = null;
    try {
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      while (networkInterfaces.hasMoreElements()) {
        NetworkInterface ni = networkInterfaces.nextElement();
        // Takes the first interface whose name contains wlan in any letter case and that has a
        // hardware address. If none matches or the scan throws, wifiMac stays null and is
        // concatenated as the text null.
        if (ni.getName() != null && ni.getName().matches(".*(?i)(wlan).*") && ni.getHardwareAddress() != null) {
          wifiMac = ByteUtils.toHex(ni.getHardwareAddress());
          break;
        }
      }
    } catch (Exception e) {
      AppLog.error("DeviceIds", "Exception when getting WiFi MAC address", e);
    }
    BluetoothAdapter defaultAdapter;
    String btAddress;
    // Bluetooth contributes only when both permissions are granted and an adapter exists.
    // Otherwise, or when the adapter reports no address, it adds an empty string.
    if (deviceContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH") == 0
        && deviceContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN") == 0
        && (defaultAdapter = BluetoothAdapter.getDefaultAdapter()) != null) {
      btAddress = defaultAdapter.getAddress();
      if (btAddress == null) {
        btAddress = "";
      }
      StringFormatter.logDebug("m_szBTMAC ", btAddress, "DeviceIds", null);
    } else {
      btAddress = "";
    }
    // The parts go in this order: phone id, build string, android id, WiFi MAC and Bluetooth
    // address, then the package name, so two packages on one device get different ids.
    String longId = builder.append(phoneId + buildId + androidId + wifiMac + btAddress)
        .append(deviceContext.getPackageName()).toString();
    StringFormatter.logDebug("m_szLongID ", longId, "DeviceIds", null);
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      AppLog.error("DeviceIds", "MessageDigst not found", e);
      digest = null;
    }
    digest.update(longId.getBytes(), 0, longId.length());
    byte[] hash = digest.digest();
    String hex = new String();
    // Byte values from 0 to 15 get a leading 0 so every byte takes two hex digits. For example, 10
    // becomes 0 followed by its hex digit.
    for (int index = 0; index < hash.length; index++) {
      int value = hash[index] & 0xff;
      if (value <= 15) {
        hex = StringFormatter.concat(hex, "0");
      }
      hex = StringFormatter.appendHex(value, StringFormatter.newBuilder(hex));
    }
    // Locale.US keeps the upper-cased id the same whatever the device's default locale is.
    String uuid = hex.toUpperCase(Locale.US);
    AppLog.debug("DeviceIds", "-------------DeviceID Generated------------:" + uuid, null);
    AppLog.debug("DeviceIds", "DeviceUUID to return :" + uuid, null);

    // The local Device gets the generated id and an empty route map, and its extended info takes
    // the Android build manufacturer, model and version.
    platform.localDescription = new Device("", uuid, 0);
    platform.localDescription.routes = new HashMap<>();
    ExtendedInfo extendedInfo = new ExtendedInfo("Computer", "Android", Build.MANUFACTURER, Build.MODEL,
        Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
    CapabilityInfo capabilityInfo = new CapabilityInfo();
    extendedInfo.capabilities = capabilityInfo;
    capabilityInfo.values = new HashMap<>();
    Device device = platform.localDescription;
    device.extendedInfo = extendedInfo;
    platform.platformComponents.put(ServiceHost.class, new DeviceInfo(context, device));
    NetworkMonitor networkMonitor = platform.networkMonitor = new NetworkMonitor(platform.context, device);
    // One NetworkMonitor object serves three component types; the platform itself serves as the
    // provider of the hash services database (ServiceProviderInfo).
    platform.platformComponents.put(DeviceContext.class, networkMonitor);
    platform.platformComponents.put(NetworkStateProvider.class, platform.networkMonitor);
    platform.platformComponents.put(NetworkInfoProvider.class, platform.networkMonitor);
    platform.platformComponents.put(ServiceProviderInfo.class, platform);
    ((NetworkReceiver)platform.networkMonitor.receiver).register();
    platform.hashServicesProvider = new HashServicesHelper(platform.context);
    // The config is created before the manifest is read, so the platform has one even when the
    // parse below is skipped or fails.
    platform.startupConfig = new WhisperlinkConfig(platform.context, new DeregisterUserListenerArgs());
    try {
      PackageManager packageManager = platform.context.getPackageManager();
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(platform.context.getPackageName(), 128);
      // Services are hosted only when the manifest meta-data has a "calbedor" entry naming an
      // XML resource. A missing entry or any parse error leaves the config without services.
      if (applicationInfo.metaData != null && applicationInfo.metaData.containsKey("calbedor")) {
        platform.startupConfig.parse(packageManager.getResourcesForApplication(applicationInfo)
            .getXml(applicationInfo.metaData.getInt("calbedor")), applicationInfo.packageName);
        AppLog.debug("GenericAndroidPlatform",
            "Found " + platform.startupConfig.serviceList.size() + " services, and "
                + platform.startupConfig.serviceInfoList.size() + " dial services in "
                + applicationInfo.packageName + " xml", null);
      } else {
        AppLog.info("GenericAndroidPlatform", "No Calbedor XML, will not be hosting any services", null);
      }
    } catch (Exception e) {
      AppLog.error("GenericAndroidPlatform", "Error parsing Application XML file. No services will be hosted", e);
    }
    AppLog.info("GenericAndroidPlatform", "Initialized.", null);
    return platform;
  }

  @Override
  public Map<String, RegistrarService> getServices() {
    // Returns a new empty map on every call.
    return new HashMap();
  }

  @Override
  public PlatformManager getRegistry() {
    // Each call creates a new PlatformCoreManager; PlatformManager.initialize calls this once and
    // keeps the result as the process-wide instance.
    return new PlatformCoreManager();
  }

  @Override
  public String getName() {
    return "memory";
  }

  @Override
  public Map<String, ChannelManager> createInternalChannels(PlatformInstance platform) {
    GenericAndroidPlatform serverContext = (GenericAndroidPlatform)platform;
    ConcurrentHashMap<String, ChannelManager> lst = new ConcurrentHashMap<String, ChannelManager>();
    // The memory and local channel managers are added first, then every ChannelManager offered by
    // a DeviceList plugin; plugin entries of other types are ignored here.
    ChannelManager factory = new MemoryChannelManager();
    registerEntry(lst, factory);
    AppLog.info("PlatformOptionsImpl", "Added memory channel as internal channel", null);

    factory = new LocalChannelManager();
    registerEntry(lst, factory);

    for(DeviceList control : registry.getFactories(DeviceList.class)) {
      ManagedService[] controlChannels = control.getDevices();
      // A DeviceList that returns null is skipped instead of failing.
      if (controlChannels != null) {
        for(ManagedService mf : controlChannels) {
          if (mf instanceof ChannelManager) {
            registerEntry(lst, (ChannelManager)mf);
          }
        }
      }
    }
    return lst;
  }

  @Override
  public Map<String, DeviceManager> createExternalChannels(PlatformInstance platform) {
    GenericAndroidPlatform androidPlatform = (GenericAndroidPlatform)platform;
    ConcurrentHashMap<String, DeviceManager> lst = new ConcurrentHashMap<String, DeviceManager>();
    Context ctx = this.appContext;

    // The hash route provider receives a PlatformHook that wraps this platform object.
    PlatformHook platformHook = new PlatformHook(androidPlatform);
    addTransport(lst, new RouteHashProvider(ctx, platformHook));

    addTransport(lst, new SslRouteProviderFactory());

    for(DeviceList control : registry.getFactories(DeviceList.class)) {
      ManagedService[] controls = control.getDevices();
      if (controls != null) {
        for(ManagedService mf : controls) {
          // Only DeviceManager entries become external channels, so one DeviceList can feed both
          // maps with different entries.
          if (mf instanceof DeviceManager) {
            addTransport(lst, (DeviceManager)mf);
          }
        }
      }
    }

    return lst;
  }

  @Override
  public PlatformComponent getComponent(Class type) {
    if (!this.servicesByType.containsKey(type)) {
      // An unknown type throws RegistrarException instead of returning null.
      throw new RegistrarException();
    }
    return this.servicesByType.get(type);
  }

  @Override
  public boolean hasComponent(Class type) {
    return this.servicesByType.containsKey(type);
  }

  /**
   * The readiness checks here report true on every call.
   */
  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public boolean isStarted() {
    return true;
  }

  @Override
  public boolean isRunning() {
    return true;
  }

  @Override
  public Map getConfigs() {
    // Always includes a JmdnsExplorer, then adds a ServiceExplorer for each external channel whose
    // name has an entry in ServiceExplorer.transportNames, keyed by explorer id.
    Map<String, Explorer> map = new HashMap<String, Explorer>();

    Explorer e  = new JmdnsExplorer(appContext);
    map.put(e.getId(),e);

    // PlatformManager must already be initialized; before that, peekInstance returns null and this
    // loop throws NullPointerException.
    for (DeviceManager info : PlatformManager.peekInstance().getChannels()) {
      String id = info.getName();
      String type = ServiceExplorer.transportNames.get(id);

      Explorer e2 = null;
      // Channels with no transport name mapping get no explorer.
      if( type != null )
        e2 = new ServiceExplorer(id, type);

      if (e2 != null) {
        map.put(e2.getId(), e2);
      }
    }
    return map;
  }
}
