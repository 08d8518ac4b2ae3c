/*
 * Describes one discovered service endpoint by its ids, name, access and security flags and
 * version, and creates connected clients for it. Its fields are fixed at construction from an
 * EndpointBuilder, and equality and hashing use the same seven of them. Each client made by
 * createClient is mapped to the ServiceClientFactory that opened it. updateClientOptions uses that
 * mapping to reach the client's transport, and releaseClientResources drops the mapping and closes
 * the client.
 */
package endpoint.json;

import com.amazon.whisperplay.ServiceEndpoint;

import app.device.ClientOptions;
import app.device.DelegatingTransport;
import app.device.TransportManager;
import app.device.rpc.Visibility;
import app.rpc.DeviceConnection;
import app.support.AppLog;
import app.support.ConnectionSettings;
import app.util.AndroidUtils;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

/**
 * ServiceEndpoint implementation which keeps the endpoint's address data
 * and creates its clients through ServiceClientFactory.
 */
public class ServiceEndpointImpl implements ServiceEndpoint {
    public final String serviceId;
    public final String serviceName;
    public final String uuid;
    public final ServiceEndpoint.ExtendedInfo extendedInfo;
    // The access flag which drives advertisement
    public final int accessLevel;
    public final int security;
    public final int flags;
    public final short version;

    /**
     * Keyed by the client object itself, so lookups rely on the client's own equals and hashCode;
     * an entry lives from createClient until releaseClientResources.
     */
    public Map<Object,ServiceClientFactory> connectionMap = new HashMap<>();

    public ServiceEndpointImpl(EndpointBuilder builder) {
        serviceId = builder.serviceId;
        serviceName = builder.serviceName;
        uuid = builder.uuid;

        ServiceEndpoint.ExtendedInfo ei;
        Map<String, String> tidata = builder.extras;
        // The builder's extras are copied into a new map, so later changes to the builder do not
        // reach this endpoint.
        EndpointExtendedInfo etoi = new EndpointExtendedInfo();
        etoi.extras.putAll(tidata);
        ei = etoi;
        extendedInfo = ei;
        accessLevel = builder.accessLevel;
        security = builder.security;
        flags=builder.flags;
        version=builder.version;
    }

    /**
     * Two nulls count as equal, and a null never equals a non-null string.
     */
    public static boolean equalsNullable(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 == null || s2 == null) {
            return false;
        } else {
            return s1.equals(s2);
        }
    }
    /** define the equals <b>method</b>, which compares
     * serviceId, serviceName, accessLevel, flags, security, version and uuid
     **/
    @Override
    public boolean equals(Object o) {
        // extendedInfo and connectionMap are left out, so endpoints that differ only in their
        // extras or open clients are equal.
        if (!(o instanceof ServiceEndpointImpl)) {
            return false;
        }
        ServiceEndpointImpl other = (ServiceEndpointImpl) o;
        return (this.accessLevel == other.accessLevel)
                && (this.flags==other.flags)
                && (this.security==other.security)
                && equalsNullable(this.serviceId, other.serviceId)
                && equalsNullable(this.serviceName, other.serviceName)
                && equalsNullable(this.uuid, other.uuid)
                && (this.version==other.version);
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 19 and adds the next field, with null adding 0, over the same
        // fields as equals, so equal endpoints hash alike. For example, accessLevel 2 gives 37 *
        // 19 + 2 = 705 after the first step; int overflow simply wraps.
        int result = 37;
        result = result * 19 + this.accessLevel;
        result = result * 19 + this.flags;
        result = result * 19 + this.security;
        result = result * 19 + (this.serviceId == null ? 0 : this.serviceId.hashCode());
        result = result * 19 + (this.serviceName == null ? 0 : this.serviceName.hashCode());
        result = result * 19 + (this.uuid == null ? 0 : this.uuid.hashCode());
        result = result * 19 + this.version;
        return result;
    }

    @Override
    public <T> void releaseClientResources(T client) {
        try {
            // The mapping is removed before closing, and any exception is logged rather than
            // thrown to the caller.
            connectionMap.remove(client);
            if (client instanceof Closeable) {
                ((Closeable) client).close();
            }
        } catch (Exception  e) {
            AppLog.error("ServiceEndpointImpl", "Exception closing a client: ", e);
        }
    }

    @Override
    public <T> T createClient(Class<T> cli, Map<String, String> connectionOptions) throws org.apache.thrift.transport.TTransportException {
        ServiceClientFactory<T> factory = new ServiceClientFactory<>(this, cli);
        // If connect throws, nothing is added to the map.
        T client =  factory.connect(connectionOptions);
        connectionMap.put(client, factory);
        return client;
    }

    @Override
    public <T> T createClient(Class<T> cli) throws org.apache.thrift.transport.TTransportException {
        ServiceClientFactory<T> factory = new ServiceClientFactory<>(this, cli);
        // A null options map gives every setting its default in ServiceClientFactory.
        T client =  factory.connect(null);
        connectionMap.put(client, factory);
        return client;
    }

    @Override
    public String getServiceId() {
        return serviceId;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public short getVersion() {
        return this.version;
    }

    @Override
    public <T> void updateClientOptions(T client,Map<String,String> opt) {
        // A client that createClient did not make, or one already released, is logged and left
        // unchanged.
        if (!connectionMap.containsKey(client)) {
            AppLog.error("ServiceEndpointImpl", "updateClientOption(): connectionMap doesn't contain client:"+client, null);
            return;
        }
        ServiceClientFactory factory = connectionMap.get(client);
        // Only the read timeout from the parsed settings is applied, but invalid options still
        // throw IllegalArgumentException here.
        ConnectionSettings cs=factory.parseOptions(opt);
        DeviceConnection connection = factory.connection;
        TransportManager transportManager = TransportManager.Holder.INSTANCE;
        org.apache.thrift.transport.TTransport transport = connection.transport;
        // The channel id selects which transport factory receives the new options.
        String channelId = connection.channel;
        ClientOptions.Builder optionsBuilder = new ClientOptions.Builder();
        optionsBuilder.readTimeout = cs.port;
        ClientOptions options = optionsBuilder.build();
        // a delegating transport gets the options applied to the transport it wraps
        if (transport instanceof DelegatingTransport) {
            DelegatingTransport delegatingTransport = (DelegatingTransport) transport;
            transportManager.getFactory(channelId).updateOptions(delegatingTransport.transport, options);
        } else {
            transportManager.getFactory(channelId).updateOptions(transport, options);
        }
    }

    @Override
    public boolean isAdvertised() {
        // An endpoint with the LOCAL or HIDDEN visibility flag in accessLevel is not advertised;
        // all others are.
        return !AndroidUtils.hasAnyFlag(accessLevel, new Visibility[]{Visibility.LOCAL, Visibility.HIDDEN});
    }

    /*
     * Retrieves the ExtendedInfo object about the ServiceEndpoint.
     */
    @Override
    public ServiceEndpoint.ExtendedInfo getExtendedInfo() {
        return this.extendedInfo;
    }

    @Override
    public String toString() {
        StringBuffer toReturn = new StringBuffer();
        toReturn.append("ServiceEndpointImpl(");
        toReturn.append("serviceId:").append(this.serviceId).append(", ");
        toReturn.append("serviceName:").append(this.serviceName).append(", ");
        toReturn.append("accessLevel:").append(this.accessLevel).append(", ");
        toReturn.append("flags:").append(this.flags).append(", ");
        toReturn.append("security:").append(this.security).append(", ");
        toReturn.append("version:").append(this.version).append(", ");
        toReturn.append("uuid:").append(this.uuid).append(")");
        return toReturn.toString();
    }

    /**
     * A mutable holder filled in before it is passed to the ServiceEndpointImpl constructor; unset
     * fields stay null or 0, and extras starts empty.
     */
    public static class EndpointBuilder {
        public String serviceId;
        public String serviceName;
        public final Map<String,String> extras;
        public String uuid;
        public int accessLevel;
        public int security;
        public int flags;
        public short version;

        public EndpointBuilder() {
            serviceId = null;
            serviceName = null;
            uuid = null;
            extras = new HashMap<>();
            accessLevel = 0;
            security = 0;
            flags = 0;
            version = 0;
        }
    }
}
