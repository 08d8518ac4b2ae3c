/*
 * Chooses and builds the client transport for a service call and the server transport a service
 * listens on. getTransport first settles which device to reach, asking the registrar for fresh
 * route data when a device is given, then takes one of three paths: a bridge service and a local
 * target both get a transport from getInternalTransport, while a remote target gets one from a
 * channel named in the device's routes. Non-bridge results that are not already delegating or
 * cached are wrapped in an HttpTransport, built by a registered TransportFactory for secure remote
 * calls. createTransport applies the same secure or plain split on the server side, and each
 * choice among several candidate channels takes the first in TreeSet order.
 */
package app.device;

import app.service.core.transport.CachedTransportMarker;
import app.service.core.transport.DelegateTransport;
import app.device.rpc.ChannelInfo;
import app.device.rpc.Device;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.SearchResult;
import app.device.rpc.RegistrarClient;
import app.device.rpc.ServiceDescription;
import app.device.rpc.ServiceFeatures;
import app.device.rpc.Visibility;
import app.platform.PlatformManager;
import app.support.AppLog;
import app.support.ConnectionSettings;
import app.support.ServiceConnector;
import util.text.StringFormatter;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TransportManager {
    public ChannelManager getFactory(String serviceCid){
        // The lookup is made with no service description, only the given channel id.
        return PlatformManager.peekInstance().getChannelFactory(null,serviceCid);
    }

    public DeviceManager getChannel(String cid){
        return PlatformManager.peekInstance().getChannel(cid);
    }

    public final boolean supportsBridge(ServiceDescription sd)
    {
        // Both conditions are needed, the BRIDGE feature flag and LOCAL access level; getTransport
        // and createTransport each branch on this test.
        return AndroidUtils.hasFlag(sd.flags,ServiceFeatures.BRIDGE) && AndroidUtils.isEqual(sd.accessLevel, Visibility.LOCAL);
    }

    /**
     * Pairs a transport with the id of the channel that produced it; either may be null when no
     * transport was found. The only constructor always leaves label null.
     */
    public static class TransportResult
    {
        public final org.apache.thrift.transport.TTransport transport;
        public final String channelId;
        public final String label;

        public TransportResult(org.apache.thrift.transport.TTransport transport, String channelId)
        {
            this.transport  = transport;
            this.channelId  = channelId;
            this.label      = null;
        }
    }

    public enum ApiLevel
    {
        API_LEVEL1,
        API_LEVEL2
    }

    /**
     * The JVM creates INSTANCE once, when Holder is first initialised, so a TransportManager is
     * not built until INSTANCE is first read.
     */
    public static class Holder
    {
        public static final TransportManager INSTANCE = new TransportManager();
    }

    /**
     * The returned result's transport is null when no route, channel or factory can be found;
     * failures, checked ones included, are rethrown unchanged through sneakyThrow.
     * excludedChannels filters only choices made among several candidates, and level picks which
     * registrar call supplies connection info.
     */
    public TransportResult getTransport(Device device,
                                        ServiceDescription sd,
                                        String serviceChannelId,
                                        String endpointName,
                                        int connectTimeout,
                                        ConnectionSettings serviceConnectionInfo,
                                        Set<String> excludedChannels,
                                        ApiLevel level)
    {
        try {
            //need to update the device with the right connection options
            SearchResult ci2 = null;

            // With no usable device the call targets this device: the local device becomes both
            // device and defaultDevice, and the registrar is not asked.
            if(device == null || AndroidUtils.isEmpty(device)) {
                ci2 = new SearchResult();
                ci2.device = AndroidUtils.getLocalDevice(true);
                ci2.defaultDevice = ci2.device;
            } else {
                ServiceConnector<DescriptionBuilder, RegistrarClient> reg = null;
                try {
                    reg = AndroidUtils.getConnector();
                    DescriptionBuilder rc = reg.getClient();
                    if (level == TransportManager.ApiLevel.API_LEVEL1) {
                        ci2 = rc.getConnectionInfo(device.uuid);
                    } else if (level == TransportManager.ApiLevel.API_LEVEL2) {
                        ci2 = rc.getConnectionInfo2(device.uuid);
                    }
                } catch (org.apache.thrift.TException e) {
                    // On a registrar failure the caller's device is used as the target, while
                    // defaultDevice becomes the local device; defaultDevice later supplies the
                    // label and the device passed to HttpTransport.
                    AppLog.error("TTransportManager", "Exception when trying to get ConnectionInfo from Registrar. Using the default device passed in. Exception :" + e.getMessage(), null);
                    ci2 = new SearchResult();
                    ci2.device = AndroidUtils.getLocalDevice(true);
                    ci2.defaultDevice = ci2.device;
                    ci2.device = device;
                } finally {
                    // The connector is closed on every path, including after a registrar failure.
                    if (reg != null) {
                        reg.close();
                    }
                }

                // The caller's device is kept when the registrar result has no routes, or when a
                // channel id was requested that those routes lack; otherwise the registrar's
                // device replaces device, which BridgeTransport later receives. Example:
                // serviceChannelId "x" with registrar routes keyed only by "y" keeps the caller's
                // device.
                if (ci2.device == null || ci2.device.getRoutesSize() == 0) {
                    ci2.device = device;
                } else if (!(AndroidUtils.isNullOrEmpty(serviceChannelId) || ci2.device.routes.containsKey(serviceChannelId))) {
                    ci2.device = device;
                } else
                {
                    device = ci2.device;
                }
                // Caller-supplied options overwrite the route for serviceChannelId in the chosen
                // device, so the remote path below connects with them; this changes the Device
                // object itself, which may be the caller's own.
                if (serviceConnectionInfo != null && serviceConnectionInfo.options != null)
                {
                    ci2.device.routes.put(serviceChannelId, serviceConnectionInfo.options);
                }
            }

            TransportResult ct;
            // Bridge services always get an internal transport without a channel id, and their
            // result skips the HttpTransport wrapping below; when none is found both fields of the
            // result are null.
            if (supportsBridge(sd))
            {
                AppLog.debug("TTransportManager",String.format("Get transport for bridge service %s", sd.sid), null);
                ct = getInternalTransport(sd, null, connectTimeout, excludedChannels);
                ct = ct != null ? new TransportResult(new BridgeTransport(ct.transport, device), ct.channelId) : new TransportResult(null,null);
            }
            else
            {
                boolean isSecure = false;
                String associatedId = null;
                // The settings' port field carries the read timeout; without connection settings
                // the read timeout falls back to the connect timeout value.
                int port = connectTimeout;
                if (serviceConnectionInfo != null)
                {
                    port = serviceConnectionInfo.port;
                }
                Device targetDevice = ci2.device;
                // Local targets skip route selection and get an internal transport on the
                // requested channel; isSecure stays false on this path, so the HttpTransport below
                // is built directly and associatedId stays null.
                if (targetDevice == null || AndroidUtils.isEmpty(targetDevice) || AndroidUtils.isLocalDevice(targetDevice))
                {
                    AppLog.debug("TTransportManager",String.format("Get transport for local device %s", sd.sid), null);
                    ct = getInternalTransport(sd, serviceChannelId, connectTimeout, excludedChannels);
                }
                else
                {
                    AppLog.debug("TTransportManager",String.format("Get transport for remote device %s%s%s", sd.sid+ "; channel:",  serviceChannelId,""), null);

                    // Only remote calls read the service's security setting; it then chooses
                    // openTransport over createTransport and enables the TransportFactory path.
                    isSecure = AndroidUtils.isSecure(sd.security);
                    if (targetDevice != null && targetDevice.getRoutesSize() != 0) {
                        DeviceManager virtualChannel = null;

                        // With no channel requested, candidates are route keys whose channel
                        // exists, is connected, is not excluded and has a route under its own
                        // name; the TreeSet keeps one entry per compareTo-equal channel and the
                        // first in its ordering wins.
                        if (AndroidUtils.isNullOrEmpty(serviceChannelId)) {
                            TreeSet<DeviceManager> candidates = new TreeSet<DeviceManager>();
                            if (targetDevice.getRoutesSize() != 0) {
                                for (String cid : targetDevice.routes.keySet()) {
                                    DeviceManager channel = getChannel(cid);
                                    AppLog.debug("TTransportManager","Getting external transport for channel:" + cid + ": Channel connected? :" + ((channel == null) ? false : channel.isConnected()) + ": ext channel :" + channel, null);
                                    if (channel != null && channel.isConnected() && !(excludedChannels != null && excludedChannels.contains(channel.getName())) && targetDevice.routes.get(channel.getName()) != null) {
                                        candidates.add(channel);
                                    }
                                }
                            }
                            Iterator<DeviceManager> i = candidates.iterator();
                            if (i.hasNext()) {
                                virtualChannel = i.next();
                            }
                        }
                        else {
                            // A requested channel is used only if the target's routes contain it;
                            // otherwise virtualChannel stays null and the result gets no
                            // transport.
                            if (!AndroidUtils.isNullOrEmpty(serviceChannelId) && !(targetDevice.getRoutesSize() == 0 || !targetDevice.routes.containsKey(serviceChannelId))) {
                                AppLog.debug("TTransportManager","Getting external transport for channel:" + serviceChannelId, null);
                                virtualChannel = getChannel(serviceChannelId);
                            }
                        }

                        if (virtualChannel == null)
                        {
                            // Reached when no candidate qualifies, or the requested channel is
                            // absent from the routes or unknown to the platform.
                            StringFormatter.log("Unable to get external transport, channel factory is null, channel=", serviceChannelId, "TTransportManager", null);
                            ct = null;
                        }
                        else
                        {
                            // The route is read by the channel's own name; on the no-channel-id
                            // path the candidate filter has already ensured it exists.
                            ChannelInfo ti = targetDevice.routes.get(virtualChannel.getName());
                            if (ti != null)
                            {
                                org.apache.thrift.transport.TTransport transport;
                                // Negative connect and read timeouts are clamped to 0 before
                                // building options; the route's own port is used.
                                if (isSecure)
                                {
                                    // Secure services open the transport and others create it,
                                    // with identical options on both branches.
                                    ClientOptions.Builder cob = new ClientOptions.Builder();
                                    cob.channelInfo = ti;
                                    cob.timeout = connectTimeout < 0 ? 0 : connectTimeout;
                                    cob.readTimeout=port < 0 ? 0 : port;
                                    transport = virtualChannel.openTransport(cob.build());
                                }
                                else
                                {
                                    ClientOptions.Builder cob = new ClientOptions.Builder();
                                    cob.channelInfo = ti;
                                    cob.timeout = connectTimeout < 0 ? 0 : connectTimeout;
                                    cob.readTimeout=port < 0 ? 0 : port;
                                    transport = virtualChannel.createTransport(cob.build());
                                }
                                // The channel's name becomes the result's channel id, which later
                                // selects the label route and is passed to HttpTransport.
                                ct = new TransportResult(transport, virtualChannel.getName());
                            }
                            else
                            {
                                StringFormatter.log("Unable to get external transport, route info null, channel=", serviceChannelId, "TTransportManager", null);
                                ct = null;
                            }
                        }
                    }
                    else
                    {
                        StringFormatter.log("Unable to get external transport, device or routes is null, channel=", serviceChannelId, "TTransportManager", null);
                        ct = null;
                    }

                    if (ct != null)
                    {
                        // associatedId is searched for only when settings are given and enabled;
                        // it names a channel, possibly the routed one, whose status satisfies the
                        // requested settings, and is passed on to HttpTransport.
                        if (serviceConnectionInfo == null || !serviceConnectionInfo.isEnabled())
                        {
                            associatedId = null;
                        }
                        else
                        {
                            HashMap<ChannelSettings.SettingKey,Object> activeSettings = new HashMap<ChannelSettings.SettingKey, Object>();

                            // Only settings that are non-null become requirements, each stored as
                            // a Boolean.
                            if (serviceConnectionInfo.enabled != null) {
                                activeSettings.put(ChannelSettings.SettingKey.DATA_CHANNEL, serviceConnectionInfo.enabled.booleanValue());
                            }

                            if (serviceConnectionInfo.keepAlive != null) {
                                activeSettings.put(ChannelSettings.SettingKey.DATA_CHANNEL_RELIABILITY, serviceConnectionInfo.keepAlive.booleanValue());
                            }

                            // pick the first channel whose status satisfies all requested settings
                            TreeSet<DeviceManager> candidates = new TreeSet<DeviceManager>();

                            for (DeviceManager channel : PlatformManager.peekInstance().getChannels()) {
                                AppLog.info3("TTransportManager","Looking at channel :"+(channel != null ? channel.getName() : "No id"), null);
                                if (channel != null && channel.getStatus() != null) {
                                    ChannelSettings status = channel.getStatus();
                                    // with no requested settings no channel matches
                                    boolean match = false;

                                    if (activeSettings.size() != 0) {
                                        match = true;
                                        for (Map.Entry<ChannelSettings.SettingKey, Object> fe : activeSettings.entrySet()) {
                                            Object value = status.values.get(fe.getKey());

                                            if (value == null) {
                                                match = false;
                                                break;
                                            }

                                            // the first key holds a minimum number, the next two hold flags that must be equal
                                            int ordinal = fe.getKey().ordinal();
                                            if (ordinal == 0) {
                                                if (!(value instanceof Integer) || ((Integer) value).intValue() < ((Integer) fe.getValue()).intValue())
                                                    match = false;
                                            } else if (ordinal == 1 || ordinal == 2) {
                                                // Example: a requested true matches only a status
                                                // value of Boolean.TRUE; a missing or non-Boolean
                                                // value fails the match.
                                                if (!(value instanceof Boolean) || ((Boolean) value).booleanValue() != ((Boolean) fe.getValue()).booleanValue())
                                                    match = false;
                                            }

                                            if (!match) {
                                                break;
                                            }
                                        }
                                    }
                                    if (match) {
                                        candidates.add(channel);
                                    }
                                }
                            }
                            AppLog.debug("TTransportManager","Associated channels size="+candidates.size(), null);
                            DeviceManager ch = null;
                            if(candidates.size()> 0){
                                // The first channel in TreeSet order becomes the associated
                                // channel.
                                ch = candidates.iterator().next();
                            }
                            AppLog.debug("TTransportManager","AssociatedFactory obtained :"+ch, null);
                            if (ch != null) {
                                associatedId = ch.getName();
                            } else {
                                associatedId = null;
                            }
                            StringFormatter.logConcat("Associated Id obtained :", associatedId, "TTransportManager", null);
                        }
                    }
                }

                // When no transport was found, including a null internal transport, the requested
                // channel id is still reported alongside a null transport.
                if (ct == null)
                {
                    ct = new TransportResult(null, serviceChannelId);
                }
                else
                {
                    String label = null;
                    DeviceManager channel = getChannel(ct.channelId);

                    // Label and device details come from defaultDevice, not the routed target: the
                    // local device when no device was given or the registrar failed, otherwise the
                    // registrar's default device.
                    Device usedDevice = ci2.defaultDevice;

                    // A label is made only when the channel exists and defaultDevice has a route
                    // for the result's channel; otherwise it stays null.
                    if (channel != null && usedDevice != null && usedDevice.getRoutesSize() > 0 && usedDevice.routes.containsKey(ct.channelId)){
                        label = channel.formatDevice(usedDevice.routes.get(ct.channelId));
                    }

                    // Transports that already delegate or cache are returned as they are; every
                    // other transport is wrapped in an HttpTransport.
                    boolean isHttpTransport = !(ct.transport instanceof DelegatingTransport || ct.transport instanceof CacheTransport);

                    if (isHttpTransport)
                    {
                        HttpTransport ht;
                        // The factory builds the request only for secure remote calls with a
                        // registered TransportFactory; otherwise HttpTransport is constructed
                        // directly, a secure service included when no factory is registered.
                        if (PlatformManager.peekInstance().isAvailable(TransportFactory.class) && isSecure)
                        {
                            ht = PlatformManager.peekInstance().getInterface(TransportFactory.class).createRequest(ct.transport, associatedId, sd, usedDevice, targetDevice, ct.channelId, endpointName, ci2.path, ci2.timeout, label,usedDevice.friendlyName,AndroidUtils.isRemote(usedDevice));

                        }
                        else
                        {
                            ht = new HttpTransport(ct.transport, associatedId, sd, usedDevice, targetDevice, true, null, null, ct.channelId, endpointName, false, ci2.path, ci2.timeout, label,usedDevice.friendlyName,AndroidUtils.isRemote(usedDevice));
                        }
                        ct = new TransportResult(ht, ct.channelId);

                        // secure is set after wrapping, from the connection settings,
                        // independently of the service's own security setting.
                        if (serviceConnectionInfo != null && serviceConnectionInfo.isSecure())
                        {
                            ht.secure = true;
                        }
                    }
                }
            }
            return ct;
        } catch (Throwable e) {
            // Any failure, checked or not, leaves unchanged through sneakyThrow; nothing is logged
            // here.
            throw sneakyThrow(e);
        }
    }

    /**
     * Secure services get an opened channel; others get a created channel, wrapped in
     * ServerTransport for bridge services. Unless the result is a DelegatingChannel or
     * CachedTransportMarker, it is wrapped again, and a secure service then requires a registered
     * TransportFactory or throws.
     */
    public org.apache.thrift.transport.TServerTransport createTransport( ServiceDescription sd,ChannelManager channelName, int timeout) throws org.apache.thrift.transport.TTransportException
    {
        org.apache.thrift.transport.TServerTransport  t;

        boolean isSecure = AndroidUtils.isSecure(sd.security);

        if (isSecure) {
            // Negative timeouts are passed as 0 on both branches.
            t = channelName.openChannel(sd.sid,timeout < 0 ? 0 : timeout);
        } else {
            t = channelName.createChannel(sd.sid,timeout < 0 ? 0 : timeout);
            if (supportsBridge(sd))
            {
                t = new ServerTransport(t);
            }
        }

        if (!(t instanceof DelegatingChannel) && !(t instanceof CachedTransportMarker)) {
            if (AndroidUtils.isSecure(sd.security))
            {
                if (PlatformManager.peekInstance().isAvailable(TransportFactory.class))
                {
                    t = PlatformManager.peekInstance().getInterface(TransportFactory.class).createConnection(t, null, channelName.getName(), true, true);
                }
                else
                {
                    throw new org.apache.thrift.transport.TTransportException("Secure Transport not supported");
                }
            }
            else
            {
                // Plain channels are wrapped together with the channel manager's name.
                t = new DelegateTransport(t, channelName.getName());
            }
        }
        return t;
    }

    /**
     * Keeps the elements whose isRunning is true, in input order, and returns an empty list if
     * none are running. Empty input returns null rather than an empty list, and because of the
     * unchecked cast an element that is not a ManagedService fails with ClassCastException during
     * iteration.
     */
    public final ArrayList<ManagedService> filterAvailable(Collection<?> channels)
    {
        ArrayList<ManagedService> filtered = new ArrayList<ManagedService>(channels.size());

        if (channels.size() > 0) {
            for (ManagedService cf : (Collection<ManagedService>) channels) {
                if (cf.isRunning()) {
                    filtered.add(cf);
                }
            }
        }
        else {
            filtered = null;
        }
        return filtered;
    }

    public TransportManager.TransportResult getInternalTransport( ServiceDescription sd, String internalChannelId, int connectTimeout, Set<String> excludedChannels)
    {
        // With no channel id the platform's own id is used for the lookup; excludedChannels is not
        // consulted for this direct lookup.
        ChannelManager channelFactory = PlatformManager.peekInstance().getChannelFactory(sd, (AndroidUtils.isNullOrEmpty(internalChannelId) ? PlatformManager.peekInstance().getPlatformId(): internalChannelId));

        // Fallback: any running factory whose name is not excluded, taking the first in TreeSet
        // order, so the choice follows the factories' ordering rather than the map's iteration
        // order.
        if (channelFactory == null) {
            TreeSet<ChannelManager> candidates = new TreeSet<ChannelManager>();

            for(ChannelManager cf : PlatformManager.peekInstance().channelFactories.values()) {
                if (cf != null && cf.isRunning() && !(excludedChannels != null && excludedChannels.contains(cf.getName()))) {
                    candidates.add(cf);
                }
            }

            Iterator<ChannelManager> i =candidates.iterator();
            if(i.hasNext()){
                channelFactory = i.next();
            }
            else{
                channelFactory = null;
            }
        }
        TransportResult result;

        if (channelFactory == null) {
            AppLog.error("TTransportManager","Unable to get internal transport, channel factory is null", null);
            // Callers receive null here; getTransport turns it into a result with a null
            // transport.
            result = null;
        } else {
            org.apache.thrift.transport.TTransport transport;
            // As on the remote and server paths, a secure service gets openTransport and others get
            // createTransport; negative timeouts become 0.
            if (AndroidUtils.isSecure(sd.security)) {
                transport = channelFactory.openTransport(sd.sid,connectTimeout < 0 ? 0 : connectTimeout);
            } else {
                transport = channelFactory.createTransport(sd.sid,connectTimeout < 0 ? 0 : connectTimeout);
            }
            // The factory's name is reported as the channel id, even when the fallback replaced
            // the requested channel.
            result = new TransportResult(transport, channelFactory.getName());
        }
        return result;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
