package app.util;

import android.media.MediaFormat;

import com.google.android.exoplayer2.util.MediaFormatUtil;
import com.google.android.exoplayer2.util.TraceUtil;
import com.google.android.exoplayer2.video.ColorInfo;

import java.util.List;

/**
 * Android helpers the app shares: trace sections and the MediaFormat keys a decoder is configured
 * with (handed on to ExoPlayer's utilities).
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static void beginSection(String name) {
        TraceUtil.beginSection(name);
    }

    public static void endSection() {
        TraceUtil.endSection();
    }

    /** Puts the codec-specific data buffers ("csd-0", "csd-1", ...) into the format. */
    public static void applyInitializationData(MediaFormat format, List<byte[]> initializationData) {
        MediaFormatUtil.setCsdBuffers(format, initializationData);
    }

    /** Sets the key unless the value is Format.NO_VALUE. */
    public static void setInteger(MediaFormat format, String key, int value) {
        MediaFormatUtil.maybeSetInteger(format, key, value);
    }

    /** Sets the colour keys of the format when there is colour information. */
    public static void applyColorInfo(MediaFormat format, ColorInfo colorInfo) {
        MediaFormatUtil.maybeSetColorInfo(format, colorInfo);
    }
    /** True for a null or empty text. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    /** True for a null text or one of blanks only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEqual(Object a, Object b) {
        return equal(a, b);
    }

    /** The flags of the values, or-ed together. */
    public static int toFlags(org.apache.thrift.TEnum... values) {
        int flags = 0;
        for (org.apache.thrift.TEnum value : values) {
            flags |= value.getValue();
        }
        return flags;
    }

    /** True when every bit of value is set in flags. */
    public static boolean hasFlag(int flags, org.apache.thrift.TEnum value) {
        return (flags & value.getValue()) == value.getValue();
    }

    public static boolean hasAnyFlag(int flags, org.apache.thrift.TEnum[] values) {
        for (org.apache.thrift.TEnum value : values) {
            if (hasFlag(flags, value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyOf(int flags, org.apache.thrift.TEnum[] values) {
        return hasAnyFlag(flags, values);
    }

    /** The service id prefix of the callbacks that the registrar registers. */
    public static final String CALLBACK_SID_PREFIX = "wlink_cb_";
    /** The service id of the registrar. */
    public static final String REGISTRAR_SID = "amzn.registrar";

    /** A device for logs: its name and uuid. */
    public static String describe(app.device.rpc.Device device) {
        return device == null ? "null" : device.friendlyName + " (" + device.uuid + ")";
    }

    /** A callback for logs: its service id and the device it runs on. */
    public static String describe(app.device.rpc.CallbackData callback) {
        if (callback == null) {
            return "null";
        }
        return (callback.callbackService != null ? callback.callbackService.sid : null) + " on " + describe(callback.device);
    }

    /** True for a device without routes: one that is reached locally. */
    public static boolean isEmpty(app.device.rpc.Device device) {
        return device.getRoutesSize() == 0;
    }

    /** True for a service whose security flags ask for a secure connection. */
    public static boolean isSecure(int security) {
        return security != 0;
    }

    /** The protocol that the platform's connections speak. */
    public static org.apache.thrift.protocol.TProtocol getProtocol(org.apache.thrift.transport.TTransport transport) {
        return new org.apache.thrift.protocol.TBinaryProtocol(transport);
    }

    /** True for a service that the registrar made for a callback (registerCallback). */
    public static boolean isCallback(app.device.rpc.ServiceDescription description) {
        return description != null && description.sid != null && description.sid.startsWith(CALLBACK_SID_PREFIX);
    }

    /** The description under which the registrar serves. */
    public static app.device.rpc.ServiceDescription getRegistrarDescription() {
        app.device.rpc.ServiceDescription description = new app.device.rpc.ServiceDescription();
        description.sid = REGISTRAR_SID;
        description.friendlyName = "Registrar";
        return description;
    }

    /** The service id of the device manager, the service that devices exchange their services through. */
    public static final String DEVICE_MANAGER_SID = "amzn.dmgr";

    /** The description under which the device manager serves. */
    public static app.device.rpc.ServiceDescription getDeviceManagerDescription() {
        app.device.rpc.ServiceDescription description = new app.device.rpc.ServiceDescription();
        description.sid = DEVICE_MANAGER_SID;
        description.friendlyName = "Device Manager";
        return description;
    }

    // ---- Members that need the WhisperLink platform (app.platform, app.service.core, app.support.ServiceConnector).

    /** This device as the platform describes it, with its current routes. */
    public static app.device.rpc.Device getLocalDevice(boolean useCache) {
        return ((app.platform.GenericAndroidPlatform) app.platform.PlatformManager.peekInstance().platform).describe(useCache);
    }

    public static String getLocalDeviceId() {
        return getLocalDevice(true).uuid;
    }

    public static boolean isLocalDevice(app.device.rpc.Device device) {
        return device != null && getLocalDeviceId().equals(device.uuid);
    }

    public static boolean isRemote(app.device.rpc.Device device) {
        return !isLocalDevice(device);
    }

    /** The package of the app that this platform runs in. */
    public static String getCurrentAppId() {
        return app.platform.PlatformManager.peekInstance().getPackageName();
    }

    /** A connection to this device's registrar, connected (its callers take getClient); unconnected when the registrar can't be reached. */
    public static app.support.ServiceConnector<app.device.rpc.DescriptionBuilder, app.device.rpc.RegistrarClient> getConnector() {
        app.support.ServiceConnector<app.device.rpc.DescriptionBuilder, app.device.rpc.RegistrarClient> connector =
                new app.support.ServiceConnector<app.device.rpc.DescriptionBuilder, app.device.rpc.RegistrarClient>(
                        getLocalDevice(false), getRegistrarDescription(), new app.device.rpc.RegistrarClient.ClientFactory());
        try {
            connector.connect();
        } catch (org.apache.thrift.TException e) {
            app.support.AppLog.warn("WhisperLinkUtil", "Registrar not reachable: " + e, null);
        }
        return connector;
    }

    /** A device that the registrar knows, by uuid; null when it knows none or can't be reached. */
    public static app.device.rpc.Device findDevice(String uuid) {
        app.support.ServiceConnector<app.device.rpc.DescriptionBuilder, app.device.rpc.RegistrarClient> connector = getConnector();
        try {
            return connector.connect().getDevice(uuid);
        } catch (org.apache.thrift.TException e) {
            app.support.AppLog.warn("WhisperLinkUtil", "Cannot read device " + uuid + " from the registrar: " + e, null);
            return null;
        } finally {
            connector.close();
        }
    }

    /** Takes a callback off the registrar, so it hears of no more services. */
    public static void unregisterCallback(app.device.rpc.CallbackData callback) throws org.apache.thrift.TException {
        app.support.ServiceConnector<app.device.rpc.DescriptionBuilder, app.device.rpc.RegistrarClient> connector = getConnector();
        try {
            connector.connect().removeRegistrarListener(callback);
        } finally {
            connector.close();
        }
    }

    /** A server for the given services and callbacks, not started yet. */
    public static app.service.core.CalbeDorServer createServer(String name, app.service.core.Service2[] services, int threads) {
        app.service.core.CalbeDorServer.ServerConfig config = new app.service.core.CalbeDorServer.ServerConfig(
                new java.util.ArrayList<app.service.core.Service2>(java.util.Arrays.asList(services)));
        if (name != null) {
            config.name = name;
        }
        config.threadCount = threads;
        return new app.service.core.CalbeDorServer(config);
    }

    /** The description that this device's registrar holds for the filter (sid, device); null when none or unreachable. */
    public static app.device.rpc.ServiceDescription quickDescriptionLookup(app.device.rpc.DescriptionFilter filter) {
        app.support.ServiceConnector<app.device.rpc.DescriptionBuilder, app.device.rpc.RegistrarClient> connector = getConnector();
        try {
            java.util.List<app.device.rpc.ServiceDescription> found = connector.connect().getFilteredServices(filter);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (org.apache.thrift.TException e) {
            app.support.AppLog.warn("WhisperLinkUtil", "Cannot look up " + filter.sid + ": " + e, null);
            return null;
        } finally {
            connector.close();
        }
    }

    /** A transport or explorer id that names nothing: null or blank. */
    public static boolean isInvalidId(String id) {
        return isBlank(id);
    }

    /** The sids that the platform gives its own callback services; no app starts them. */
    public static boolean isInternalSid(String sid) {
        return sid != null && sid.startsWith(CALLBACK_SID_PREFIX);
    }

    /**
     * Service map merge of ServiceMerger: inbound services that are new or changed go to
     * result.found, cached services missing from the inbound map to result.lost (each map made on
     * first use). A null cached map means a new device.
     */
    public static void mergeServiceMaps(java.util.Map<String, app.device.rpc.ServiceDescription> cached,
            java.util.Map<String, app.device.rpc.ServiceDescription> inbound, app.discovery.ServiceMerger.MergeResult result) {
        for (java.util.Map.Entry<String, app.device.rpc.ServiceDescription> entry : inbound.entrySet()) {
            app.device.rpc.ServiceDescription old = cached == null ? null : cached.get(entry.getKey());
            if (old == null || !old.equals(entry.getValue())) {
                if (result.found == null) {
                    result.found = new java.util.HashMap<String, app.device.rpc.ServiceDescription>();
                }
                result.found.put(entry.getKey(), entry.getValue());
            }
        }
        if (cached != null) {
            for (java.util.Map.Entry<String, app.device.rpc.ServiceDescription> entry : cached.entrySet()) {
                if (!inbound.containsKey(entry.getKey())) {
                    if (result.lost == null) {
                        result.lost = new java.util.HashMap<String, app.device.rpc.ServiceDescription>();
                    }
                    result.lost.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /** Copies a device's description into another, routes left out (the caller sets those). */
    public static void copyInto(app.device.rpc.Device from, app.device.rpc.Device to) {
        to.friendlyName = from.friendlyName;
        to.uuid = from.uuid;
        to.setDeviceType(from.deviceType);
        to.accountHint = from.accountHint;
        to.extendedInfo = from.extendedInfo == null ? null : new app.device.rpc.ExtendedInfo(from.extendedInfo);
        to.setProtocolVersion(from.protocolVersion);
    }

    /** Builds the merged device (the inbound description, routes left out); true when it differs from the cached one. */
    public static boolean mergeDevices(app.device.rpc.Device cached, app.device.rpc.Device inbound, app.device.rpc.Device merged) {
        copyInto(inbound, merged);
        return !equal(cached.friendlyName, merged.friendlyName) || cached.deviceType != merged.deviceType
                || !equal(cached.accountHint, merged.accountHint) || !equal(cached.extendedInfo, merged.extendedInfo)
                || cached.protocolVersion != merged.protocolVersion;
    }

    /** True when the inbound device's route of the channel differs from the merged device's. */
    public static boolean routesChanged(app.device.rpc.Device merged, app.device.rpc.Device inbound, String channel) {
        app.device.rpc.ChannelInfo inboundRoute = inbound.routes == null ? null : inbound.routes.get(channel);
        app.device.rpc.ChannelInfo mergedRoute = merged.routes == null ? null : merged.routes.get(channel);
        return !equal(mergedRoute, inboundRoute);
    }

    /** True for a service that the platform itself hosts (registrar, device manager): connections name it by the platform's package. */
    public static boolean isPlatformService(app.device.rpc.ServiceDescription description) {
        return description != null && (REGISTRAR_SID.equals(description.sid) || DEVICE_MANAGER_SID.equals(description.sid));
    }

    /** Has the registrar check again whether these devices are reachable (a connection to them failed). */
    public static void markDevicesUnreachable(java.util.List<app.device.rpc.Device> devices) {
        app.support.ServiceConnector<app.device.rpc.DescriptionBuilder, app.device.rpc.RegistrarClient> connector = getConnector();
        try {
            connector.connect().verifyConnectivity(devices);
        } catch (org.apache.thrift.TException e) {
            app.support.AppLog.warn("AndroidUtils", "Could not report unreachable devices", e);
        } finally {
            connector.close();
        }
    }

    /** True when this device has the external channel of that name (a route a peer offers that we can use). */
    public static boolean isSupportedChannel(String channel) {
        return !isEmpty(channel) && app.platform.PlatformManager.peekInstance().getChannel(channel) != null;
    }

    /**
     * Exchanges service lists with a found device: connects to its device manager over the
     * channel, sends this device and its local services (from the explorer's id), reports the
     * device and its services as found by the explorer to the discovery manager (as the device
     * manager does for a device that exchanges with us) and returns them; null when the exchange fails.
     */
    public static app.device.rpc.DeviceServices exchangeServices(app.device.rpc.Device device, app.discovery.ChangeListener manager,
            String channel, app.discovery.Explorer explorer, app.discovery.DiscoveryStore store) {
        app.support.ServiceConnector<app.device.rpc.RemoteServiceApi, app.device.rpc.RemoteServiceApiClient> connector =
                new app.support.ServiceConnector<app.device.rpc.RemoteServiceApi, app.device.rpc.RemoteServiceApiClient>(
                        device, getDeviceManagerDescription(), new app.device.rpc.RemoteServiceApiClient.ServiceClientFactory());
        try {
            app.device.rpc.DeviceServices ours = new app.device.rpc.DeviceServices(getLocalDevice(false), store.getLocalServices());
            app.device.rpc.DeviceServices theirs = connector.connectVia(null, channel, 0).exchangeDeviceServices(ours, explorer.getId());
            reportFound((app.discovery.DiscoveryManager) manager, explorer, theirs);
            return theirs;
        } catch (org.apache.thrift.TException e) {
            app.support.AppLog.warn("AndroidUtils", "Service exchange with " + describe(device) + " failed", e);
            return null;
        } finally {
            connector.close();
        }
    }

    /**
     * The services that a device announced by hash, from the hash store (DiscoveryStore.saveSnapshot
     * keeps every list it saw under its hash); null when the hash is unknown, so the caller exchanges
     * services with the device instead (the last argument is not read here); found services are
     * reported to the discovery manager as exchangeServices does.
     */
    public static app.device.rpc.DeviceServices exchangeServicesWithHash(app.device.rpc.Device device, String hash,
            app.discovery.DiscoveryStore store, app.discovery.ChangeListener manager, app.discovery.Explorer explorer, boolean canExchange) {
        app.platform.PlatformManager platform = app.platform.PlatformManager.peekInstance();
        if (isEmpty(hash) || platform == null || !platform.isAvailable(app.platform.registrar.ServiceProviderInfo.class)) {
            return null;
        }
        e.e.a.i.hashstore.HashServicesHelper helper = (e.e.a.i.hashstore.HashServicesHelper)
                platform.getInterface(app.platform.registrar.ServiceProviderInfo.class).getDescriptor();
        if (helper == null || helper.database == null) {
            return null;
        }
        android.database.Cursor cursor = helper.database.query("hashservices", new String[] {"services"}, "hash = ?",
                new String[] {hash}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            app.device.rpc.DeviceServices known = new app.device.rpc.DeviceServices(device, app.support.ListCodec.decode(cursor.getBlob(0)));
            reportFound((app.discovery.DiscoveryManager) manager, explorer, known);
            return known;
        } catch (org.apache.thrift.TException e) {
            app.support.AppLog.warn("AndroidUtils", "Stored services of hash " + hash + " unreadable", e);
            return null;
        } finally {
            cursor.close();
        }
    }

    /** A device and its services, as the explorer found them, go to the discovery manager (its store and the registrar's listeners). */
    private static void reportFound(app.discovery.DiscoveryManager manager, app.discovery.Explorer explorer, app.device.rpc.DeviceServices found) {
        if (found == null || found.device == null) {
            return;
        }
        manager.onDeviceFound(explorer, found.device);
        if (found.services != null) {
            for (app.device.rpc.ServiceDescription service : found.services) {
                manager.onServiceFound(explorer, service, found.device);
            }
        }
    }

    /** The id of the explorer that searches a transport (e.g. JmdnsExplorer for "inet"); null when none does. */
    public static String getExplorerId(String transport) {
        java.util.Set<app.discovery.Explorer> explorers = app.platform.registrar.PlatformCoreManager.peekInstance()
                .getRegistrar().discoveryManager.getExplorersOfType(transport);
        return explorers.isEmpty() ? null : explorers.iterator().next().getId();
    }

    /** How far a device stands from this one, as a visibility level: LOCAL for this device, ALL for any other. */
    public static int getDeviceType(app.device.rpc.Device device) {
        return isLocalDevice(device) ? app.device.rpc.Visibility.LOCAL.value : app.device.rpc.Visibility.ALL.value;
    }

    /** True when a device of that level (getDeviceType) may see the service: this device sees all, others none that is local or hidden. */
    public static boolean isVisibleTo(app.device.rpc.ServiceDescription description, int deviceType) {
        return deviceType == app.device.rpc.Visibility.LOCAL.value || !hasAnyFlag(description.accessLevel,
                new app.device.rpc.Visibility[] {app.device.rpc.Visibility.LOCAL, app.device.rpc.Visibility.HIDDEN});
    }

    /**
     * Puts the update's route of a channel on the stored device; a different stored route is
     * replaced only when replace is set. True when the stored device changed.
     */
    public static boolean updateRecord(app.device.rpc.Device existing, app.device.rpc.Device update, String channel, boolean replace) {
        app.device.rpc.ChannelInfo route = update.routes == null ? null : update.routes.get(channel);
        if (route == null) {
            return false;
        }
        app.device.rpc.ChannelInfo old = existing.routes == null ? null : existing.routes.get(channel);
        if (equal(old, route) || (old != null && !replace)) {
            return false;
        }
        existing.putToRoutes(channel, new app.device.rpc.ChannelInfo(route));
        return true;
    }

    /** A name read from the startup config, trimmed; null (logged under tag) when it is blank. */
    public static String sanitize(String text, String tag) {
        if (isBlank(text)) {
            app.support.AppLog.warn(tag, "Empty value in the service config", null);
            return null;
        }
        return text.trim();
    }

    /** An access level that keeps a service to this device (LOCAL or HIDDEN). */
    public static boolean isRestricted(int accessLevel) {
        return hasAnyFlag(accessLevel, new app.device.rpc.Visibility[]{app.device.rpc.Visibility.LOCAL, app.device.rpc.Visibility.HIDDEN});
    }

    /** An access level that lets other devices reach the service. */
    public static boolean isOpenAccess(int accessLevel) {
        return !isRestricted(accessLevel);
    }

    /** The device's serial, as its capabilities report it (key "tcommDeviceSerial"); null when it reports none. */
    public static String getTcommDeviceSerial(app.device.rpc.Device device) {
        return getCapability(device, "tcommDeviceSerial");
    }

    /** The device's product type, as its capabilities report it (key "deviceAmazonType"); null when it reports none. */
    public static String getDeviceAmazonType(app.device.rpc.Device device) {
        return getCapability(device, "deviceAmazonType");
    }

    private static String getCapability(app.device.rpc.Device device, String key) {
        app.device.rpc.ExtendedInfo info = device.extendedInfo;
        return info == null || info.capabilities == null || info.capabilities.values == null ? null : info.capabilities.values.get(key);
    }

    /** 1337 when both devices name the same account (their account hints match), 0 otherwise. */
    public static int compareAccounts(app.device.rpc.Device device, app.device.rpc.Device other) {
        return device != null && other != null && !isEmpty(device.accountHint) && device.accountHint.equals(other.accountHint) ? 1337 : 0;
    }

    /** An explorer that goes off: the devices it reached over its channel are reported lost to the discovery session. */
    public static void updateExplorer(app.discovery.Explorer explorer, app.discovery.ChangeListener listener, app.device.rpc.DescriptionBuilder builder) {
        if (!(listener instanceof app.discovery.DiscoveryManager)) {
            return;
        }
        app.discovery.DiscoveryManager manager = (app.discovery.DiscoveryManager) listener;
        for (app.device.rpc.Device device : manager.store.getDevices()) {
            if (!isLocalDevice(device) && device.routes != null && device.routes.containsKey(explorer.getType())) {
                manager.onDeviceLost(explorer, device);
            }
        }
    }

    /** An extra of a device (an mDNS text record value) kept with its capabilities; null values are left out. */
    public static void putDeviceExtra(app.device.rpc.Device device, String key, String value) {
        if (value == null) {
            return;
        }
        if (device.extendedInfo == null) {
            device.extendedInfo = new app.device.rpc.ExtendedInfo();
        }
        if (device.extendedInfo.capabilities == null) {
            device.extendedInfo.capabilities = new app.device.rpc.CapabilityInfo();
        }
        if (device.extendedInfo.capabilities.values == null) {
            device.extendedInfo.capabilities.values = new java.util.HashMap<String, String>();
        }
        device.extendedInfo.capabilities.values.put(key, value);
    }

    /** An extra of a device that putDeviceExtra kept; null when it has none. */
    public static String getDeviceExtra(app.device.rpc.Device device, String key) {
        return device.extendedInfo == null || device.extendedInfo.capabilities == null || device.extendedInfo.capabilities.values == null
                ? null : device.extendedInfo.capabilities.values.get(key);
    }

    /** This device is never verified: it is always reachable to itself. */
    public static boolean isExcludedFromVerification(app.device.rpc.Device device) {
        return isLocalDevice(device);
    }

    /** True when the device's device manager answers a connection over the channel within the timeout. */
    public static boolean verifyDevice(app.device.rpc.Device device, String channel, int timeout) {
        app.support.ServiceConnector<app.device.rpc.RemoteServiceApi, app.device.rpc.RemoteServiceApiClient> connector =
                new app.support.ServiceConnector<app.device.rpc.RemoteServiceApi, app.device.rpc.RemoteServiceApiClient>(
                        device, getDeviceManagerDescription(), new app.device.rpc.RemoteServiceApiClient.ServiceClientFactory());
        try {
            connector.connectVia(null, channel, timeout);
            return true;
        } catch (org.apache.thrift.TException e) {
            app.support.AppLog.debug("AndroidUtils", "Device " + describe(device) + " not reachable over " + channel + ": " + e, null);
            return false;
        } finally {
            connector.close();
        }
    }

    /** A known device that an explorer sees again: its stored services go through the discovery manager's merger again. */
    public static void propagateDevice(app.device.rpc.Device device, app.discovery.DiscoveryStore store, app.discovery.ChangeListener listener,
                                       app.discovery.Explorer explorer, boolean withServices) {
        java.util.List<app.device.rpc.ServiceDescription> services = withServices ? store.getServices(device.uuid)
                : new java.util.ArrayList<app.device.rpc.ServiceDescription>();
        java.util.List<app.device.rpc.DeviceServices> merge = new java.util.ArrayList<app.device.rpc.DeviceServices>();
        merge.add(new app.device.rpc.DeviceServices(device, services));
        ((app.discovery.DiscoveryManager) listener).merger.mergeServices(explorer, merge);
    }

    /** An endpoint (service id) name as given, trimmed; null stays null. */
    public static String normalizeEndpoint(String name) {
        return name == null ? null : name.trim();
    }

    /** A connection to this device's registrar (the same as getConnector). */
    public static app.support.ServiceConnector<app.device.rpc.DescriptionBuilder, app.device.rpc.RegistrarClient> createLocalConnection() {
        return getConnector();
    }

    /** The description a device manager client connects to on another device. */
    public static app.device.rpc.ServiceDescription getClientDescription() {
        return getDeviceManagerDescription();
    }

    // ---- Thrift values by their Java type (the synthetic RPC client of app.rpc.ClientProxies and the
    // ---- processors of app.device.rpc.RequestHandler): structs are the tree's classes with read/write(TProtocol).

    /** The Thrift wire type of a Java type. */
    public static byte thriftType(java.lang.reflect.Type type) {
        Class<?> c = rawClass(type);
        if (c == boolean.class || c == Boolean.class) return org.apache.thrift.protocol.TType.BOOL;
        if (c == byte.class || c == Byte.class) return org.apache.thrift.protocol.TType.BYTE;
        if (c == short.class || c == Short.class) return org.apache.thrift.protocol.TType.I16;
        if (c == int.class || c == Integer.class || org.apache.thrift.TEnum.class.isAssignableFrom(c)) return org.apache.thrift.protocol.TType.I32;
        if (c == long.class || c == Long.class) return org.apache.thrift.protocol.TType.I64;
        if (c == double.class || c == Double.class) return org.apache.thrift.protocol.TType.DOUBLE;
        if (c == String.class || c == byte[].class || c == java.nio.ByteBuffer.class || c == com.amazon.whisperplay.ServiceEndpoint.class) return org.apache.thrift.protocol.TType.STRING;
        if (java.util.List.class.isAssignableFrom(c)) return org.apache.thrift.protocol.TType.LIST;
        if (java.util.Set.class.isAssignableFrom(c)) return org.apache.thrift.protocol.TType.SET;
        if (java.util.Map.class.isAssignableFrom(c)) return org.apache.thrift.protocol.TType.MAP;
        return org.apache.thrift.protocol.TType.STRUCT;
    }

    public static Class<?> rawClass(java.lang.reflect.Type type) {
        return type instanceof java.lang.reflect.ParameterizedType ? (Class<?>) ((java.lang.reflect.ParameterizedType) type).getRawType() : (Class<?>) type;
    }

    private static java.lang.reflect.Type typeArgument(java.lang.reflect.Type type, int i) {
        return type instanceof java.lang.reflect.ParameterizedType ? ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[i] : Object.class;
    }

    /** Writes one field (id, value by its type); a null value is left out. */
    public static void writeValue(org.apache.thrift.protocol.TProtocol out, short id, java.lang.reflect.Type type, Object value, String methodName,
                                  app.rpc.state.ConnectionContext context) {
        if (value == null) {
            return;
        }
        try {
            out.writeFieldBegin(new org.apache.thrift.protocol.TField(methodName, thriftType(type), id));
            writeRaw(out, type, value, context);
            out.writeFieldEnd();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write argument " + id + " of " + methodName, e);
        }
    }

    private static void writeRaw(org.apache.thrift.protocol.TProtocol out, java.lang.reflect.Type type, Object value, app.rpc.state.ConnectionContext context) throws Exception {
        Class<?> c = rawClass(type);
        switch (thriftType(type)) {
            case org.apache.thrift.protocol.TType.BOOL: out.writeBool((Boolean) value); break;
            case org.apache.thrift.protocol.TType.BYTE: out.writeByte((Byte) value); break;
            case org.apache.thrift.protocol.TType.I16: out.writeI16((Short) value); break;
            case org.apache.thrift.protocol.TType.I32: out.writeI32(value instanceof org.apache.thrift.TEnum ? ((org.apache.thrift.TEnum) value).getValue() : (Integer) value); break;
            case org.apache.thrift.protocol.TType.I64: out.writeI64((Long) value); break;
            case org.apache.thrift.protocol.TType.DOUBLE: out.writeDouble((Double) value); break;
            case org.apache.thrift.protocol.TType.STRING:
                if (value instanceof String) out.writeString((String) value);
                else if (value instanceof byte[]) out.writeBinary(java.nio.ByteBuffer.wrap((byte[]) value));
                else if (value instanceof java.nio.ByteBuffer) out.writeBinary((java.nio.ByteBuffer) value);
                else out.writeString(((app.link.core.serialization.endpoint.EndpointSerializer) context).serialize((com.amazon.whisperplay.ServiceEndpoint) value));
                break;
            case org.apache.thrift.protocol.TType.LIST:
            case org.apache.thrift.protocol.TType.SET: {
                java.util.Collection<?> items = (java.util.Collection<?>) value;
                java.lang.reflect.Type item = typeArgument(type, 0);
                if (java.util.List.class.isAssignableFrom(c)) out.writeListBegin(new org.apache.thrift.protocol.TList(thriftType(item), items.size()));
                else out.writeSetBegin(new org.apache.thrift.protocol.TSet(thriftType(item), items.size()));
                for (Object o : items) writeRaw(out, item, o, context);
                if (java.util.List.class.isAssignableFrom(c)) out.writeListEnd(); else out.writeSetEnd();
                break;
            }
            case org.apache.thrift.protocol.TType.MAP: {
                java.util.Map<?, ?> map = (java.util.Map<?, ?>) value;
                java.lang.reflect.Type k = typeArgument(type, 0), v = typeArgument(type, 1);
                out.writeMapBegin(new org.apache.thrift.protocol.TMap(thriftType(k), thriftType(v), map.size()));
                for (java.util.Map.Entry<?, ?> e : map.entrySet()) {
                    writeRaw(out, k, e.getKey(), context);
                    writeRaw(out, v, e.getValue(), context);
                }
                out.writeMapEnd();
                break;
            }
            default:
                value.getClass().getMethod("write", org.apache.thrift.protocol.TProtocol.class).invoke(value, out);
        }
    }

    /** Reads one value of the given Java type (the field header is read already). */
    public static Object readValue(org.apache.thrift.protocol.TProtocol in, byte wireType, java.lang.reflect.Type type, app.rpc.state.ConnectionContext context) {
        try {
            if (wireType != thriftType(type)) {
                org.apache.thrift.protocol.TProtocolUtil.skip(in, wireType);
                return null;
            }
            return readRaw(in, type, context);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read a value of " + type, e);
        }
    }

    private static Object readRaw(org.apache.thrift.protocol.TProtocol in, java.lang.reflect.Type type, app.rpc.state.ConnectionContext context) throws Exception {
        Class<?> c = rawClass(type);
        switch (thriftType(type)) {
            case org.apache.thrift.protocol.TType.BOOL: return in.readBool();
            case org.apache.thrift.protocol.TType.BYTE: return in.readByte();
            case org.apache.thrift.protocol.TType.I16: return in.readI16();
            case org.apache.thrift.protocol.TType.I32:
                int i = in.readI32();
                return org.apache.thrift.TEnum.class.isAssignableFrom(c) ? c.getConstructor(int.class).newInstance(i) : (Object) i;
            case org.apache.thrift.protocol.TType.I64: return in.readI64();
            case org.apache.thrift.protocol.TType.DOUBLE: return in.readDouble();
            case org.apache.thrift.protocol.TType.STRING:
                if (c == String.class) return in.readString();
                if (c == byte[].class) { java.nio.ByteBuffer b = in.readBinary(); byte[] bytes = new byte[b.remaining()]; b.get(bytes); return bytes; }
                if (c == java.nio.ByteBuffer.class) return in.readBinary();
                return ((app.link.core.serialization.endpoint.EndpointSerializer) context).deserialize(in.readString());
            case org.apache.thrift.protocol.TType.LIST:
            case org.apache.thrift.protocol.TType.SET: {
                java.lang.reflect.Type item = typeArgument(type, 0);
                boolean list = java.util.List.class.isAssignableFrom(c);
                int size = list ? in.readListBegin().size : in.readSetBegin().size;
                java.util.Collection<Object> items = list ? new java.util.ArrayList<Object>(size) : new java.util.HashSet<Object>(2 * size);
                for (int n = 0; n < size; n++) items.add(readRaw(in, item, context));
                if (list) in.readListEnd(); else in.readSetEnd();
                return items;
            }
            case org.apache.thrift.protocol.TType.MAP: {
                java.lang.reflect.Type k = typeArgument(type, 0), v = typeArgument(type, 1);
                org.apache.thrift.protocol.TMap header = in.readMapBegin();
                java.util.Map<Object, Object> map = new java.util.HashMap<Object, Object>(2 * header.size);
                for (int n = 0; n < header.size; n++) map.put(readRaw(in, k, context), readRaw(in, v, context));
                in.readMapEnd();
                return map;
            }
            default:
                Object struct = c.getConstructor().newInstance();
                c.getMethod("read", org.apache.thrift.protocol.TProtocol.class).invoke(struct, in);
                return struct;
        }
    }

    /** Logs the devices a device list was filled with. */
    public static void publishDevices(java.util.List<app.device.rpc.Device> devices) {
        StringBuilder text = new StringBuilder("Device list filled:");
        for (app.device.rpc.Device device : devices) {
            text.append(' ').append(describe(device));
        }
        app.support.AppLog.debug("DeviceList", text.toString(), null);
    }

    // ---- Members of the device picker (device.source): its resources by type and name, its thread.

    /** The id of the app's resource of that type ("layout", "id", "string", ...) and name; 0 where there is none. */
    public static int getResourceId(android.content.Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The picker shows as a popup under its anchor on large screens, as a dialog elsewhere. */
    public static boolean usesPopupLayout(android.content.Context context) {
        int size = context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Runs on the UI thread, where the picker's adapter is changed. */
    public static void postOnMainThread(Runnable runnable) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
    }
}
