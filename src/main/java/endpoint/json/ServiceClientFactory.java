/*
 * Turns a ServiceEndpointImpl into a connected client of a chosen class. The constructor builds a
 * Device, a ServiceDescription and the list of discovered channels from the endpoint, and wraps
 * them in a DeviceConnection. connect then parses the caller's string options into
 * ConnectionSettings with parseOptions and opens the connection with them. The same
 * DeviceConnection stays in the factory, so ServiceEndpointImpl can reach it later to change a
 * client's options.
 */
package endpoint.json;

import android.text.TextUtils;

import com.amazon.whisperplay.ServiceEndpoint;

import app.device.rpc.Device;
import app.device.rpc.ServiceDescription;
import app.rpc.DeviceConnection;
import app.rpc.ClientProxies.ConnectionAware;
import app.support.ConnectionSettings;
import app.util.AndroidUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ServiceClientFactory<T> {
    public DeviceConnection<T> connection;

    /**
     * @param serviceEndpoint a ServiceEndpoint instance
     * @param clazz           class of choice.
     */
    public ServiceClientFactory(ServiceEndpoint serviceEndpoint, Class<T> clazz) {
        // Only ServiceEndpointImpl carries the fields read below; any other endpoint type, null
        // included, is rejected with IllegalArgumentException.
        if (!(serviceEndpoint instanceof ServiceEndpointImpl)) {
            throw new IllegalArgumentException("Invalid endpoint object");
        }
        ServiceEndpointImpl sei = (ServiceEndpointImpl) serviceEndpoint;

        Device d = new Device(null, sei.uuid, 0);
        ServiceDescription sd = new ServiceDescription(sei.serviceId, sei.serviceName, sei.accessLevel, sei.security, sei.flags, sei.version);

        String channelIdsCSV = sei.extendedInfo.getValue("DISCOVERED_CHANNEL_IDS");
        // The extra holds channel ids separated by commas, so "a,b" gives [a, b]; a missing extra
        // gives an empty list.
        List<String> discoveredChannelIDs = (channelIdsCSV == null ? Collections.<String>emptyList() : Arrays.asList(TextUtils.split(channelIdsCSV, ",")));
        connection = new DeviceConnection<T>(d, sd, clazz, discoveredChannelIDs, new EndpointJsonSerializer());
    }

    /**
     * Every option is optional, and a null or empty map yields the defaults: channels
     * FILTERED_CHANNELS, read timeout 15000, connect timeout 0 and idle timeout 60000. A bad value
     * throws IllegalArgumentException instead of falling back to a default.
     */
    public static ConnectionSettings parseOptions(Map<String, String> opt) {
        String fastUnreliableStr = null;
        String highBandWidthStr = null;
        String readTimeoutStr = null;
        String connectTimeoutStr = null;
        String idleTimeoutStr = null;
        String communicationChannelsStr = null;

        if (opt != null && !opt.isEmpty()) {
            fastUnreliableStr = opt.get("FAST_UNRELIABLE");
            highBandWidthStr = opt.get("HIGH_BANDWIDTH");
            communicationChannelsStr = opt.get("COMMUNICATION_CHANNELS");
            readTimeoutStr = opt.get("READ_TIMEOUT");
            connectTimeoutStr = opt.get("CONNECT_TIMEOUT");
            idleTimeoutStr = opt.get("IDLE_TIMEOUT");
        }

        ConnectionSettings.Builder cos = new ConnectionSettings.Builder();

        // Boolean.valueOf matches "true" ignoring case, so "TRUE" turns this on while any other
        // text, such as "yes", leaves it off.
        if (!AndroidUtils.isEmpty(fastUnreliableStr) && Boolean.valueOf(fastUnreliableStr)) {
            cos.enabled = true;
            cos.keepAlive = false;
        }
        if (!AndroidUtils.isEmpty(highBandWidthStr) && Boolean.valueOf(highBandWidthStr)) {
            cos.secure = true;
        }
        // The channel name must match one of the four values exactly, case included; "Cloud", for
        // example, throws.
        if (AndroidUtils.isEmpty(communicationChannelsStr)) {
            cos.name = "FILTERED_CHANNELS";
        } else if ("ANY_CHANNEL".equals(communicationChannelsStr) || "FILTERED_CHANNELS"
                .equals(communicationChannelsStr) || "LOCAL_NETWORK".equals(communicationChannelsStr) || "cloud".equals(communicationChannelsStr)) {
            cos.name = communicationChannelsStr;
        } else {
            throw new IllegalArgumentException("Invalid communication channels: " + communicationChannelsStr);
        }

        // The settings carry the read timeout in port; TransportManager gives it to the client
        // transport as its read timeout.
        if (!AndroidUtils.isEmpty(readTimeoutStr)) {
            try {
                int readTimeout = Integer.parseInt(readTimeoutStr);
                // Zero is accepted. For example, "5000" sets 5000, "-1" throws, and "abc" throws
                // with the invalid read timeout message.
                if (readTimeout < 0) {
                    throw new IllegalArgumentException("Read timeout cannot be negative: " + readTimeoutStr);
                }
                cos.port = readTimeout;
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Invalid read timeout: " + readTimeoutStr);
            }
        } else {
            cos.port = 15000;
        }

        if (!AndroidUtils.isEmpty(connectTimeoutStr)) {
            try {
                int connectTimeout = Integer.parseInt(connectTimeoutStr);
                if (connectTimeout < 0) {
                    throw new IllegalArgumentException("Connect timeout cannot be negative: " + connectTimeoutStr);
                }
                cos.timeout = connectTimeout;
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Invalid connect timeout: " + connectTimeoutStr);
            }
        } else {
            cos.timeout = 0;
        }

        if (!AndroidUtils.isEmpty(idleTimeoutStr)) {
            try {
                int idleTimeout = Integer.parseInt(idleTimeoutStr);
                // Negative values are refused except -1, so "-1" and "0" pass while "-2" throws.
                if (idleTimeout < 0 && idleTimeout != Integer.parseInt("-1")) {
                    throw new IllegalArgumentException("Invalid idle timeout: " + idleTimeoutStr);
                }
                cos.idleTimeout = idleTimeout;
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Invalid idle timeout: " + idleTimeoutStr);
            }
        } else {
            cos.idleTimeout = 60000;
        }
        return new ConnectionSettings(cos);
    }

    /**
     * Connects to the endpoint and returns the client.
     *
     * @param opt : TransportOptions keys are:
     *            <p/>
     *            READ_TIMEOUT - integer (0 to 2^31-1)
     *            CONNECT_TIMEOUT - integer  (0 to 2^31-1)
     *            IDLE_TIMEOUT - integer (-1, 0 to 2^31-1)
     *            FAST_UNRELIABLE - "true" | "false"
     *            HIGH_BANDWIDTH - "true" | "false"
     *            COMMUNICATION_CHANNELS - "ANY_CHANNEL" |
     *            "FILTERED_CHANNELS" | "LOCAL_NETWORK" | "cloud" (case-sensitive)
     * @return the connected client
     */
    public synchronized T connect(Map<String, String> opt) throws org.apache.thrift.transport.TTransportException {
        // The connect timeout is read here as well as in parseOptions because it decides which
        // connect method is used.
        String connectTimeoutStr = (opt == null ? null : opt.get("CONNECT_TIMEOUT"));
        int timeout = 0;
        if (!AndroidUtils.isEmpty(connectTimeoutStr)) {
            try {
                timeout = Integer.valueOf(connectTimeoutStr);
                // Any negative value is rejected here. A non-number also throws before
                // parseOptions is reached, so this message is the one callers see.
                if (timeout < 0 && timeout != 0) {
                    throw new IllegalArgumentException(String.format("Invalid connect timeout value: %s", connectTimeoutStr));
                }
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException(String.format("Invalid connect timeout value: %s", connectTimeoutStr));
            }
        }

        ConnectionSettings cs = parseOptions(opt);
        T toReturn;
        // A timeout of 0, whether given or absent, takes the connection's default connect path.
        if (timeout == 0) {
            toReturn = connection.connectDefault(cs);
        } else {
            toReturn = connection.connect(cs, timeout);
        }

        // When the settings report enabled, the client returned is the one the connection holds
        // rather than the result of connect.
        if (cs.isEnabled()) {
            toReturn = (T) connection.getServiceClient();
        }

        // A connection-aware client is given the DeviceConnection so it can act on its own
        // connection.
        if (toReturn instanceof ConnectionAware) {
            ((ConnectionAware) toReturn).setConnection(connection);
        }
        return toReturn;
    }
}
