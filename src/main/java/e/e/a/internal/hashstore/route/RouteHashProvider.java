package e.e.a.internal.hashstore.route;

import android.content.Context;

import app.device.ClientOptions;
import app.device.DeviceManager;
import app.device.ManagedService;
import app.device.ChannelSettings;
import app.device.rpc.ChannelInfo;
import app.platform.PlatformHook;
import app.support.AppLog;
import app.support.NetworkPrefs;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.util.Enumeration;

/**
 * The "inet" external channel: TCP sockets on the local IPv4 address. Its route (ChannelInfo)
 * names that address with a plain port (read channel) and a secure port (write channel); clients
 * connect to a route's plain port through createTransport and to its secure port through
 * openTransport (TransportManager's pairing). A connection string reads inet://address:port.
 */
public class RouteHashProvider implements DeviceManager {
    private static final String TAG = "RouteHashProvider";

    private final Context context;
    private TServerSocket readChannel;
    private TServerSocket writeChannel;
    private volatile boolean running;

    public RouteHashProvider(Context context, PlatformHook hook) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "inet";
    }

    @Override
    public synchronized void start() {
        running = true;
        AppLog.debug(TAG, "inet channel started for " + context.getPackageName(), null);
    }

    @Override
    public synchronized void stop() {
        running = false;
        closeQuietly(readChannel);
        closeQuietly(writeChannel);
        readChannel = null;
        writeChannel = null;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isConnected() {
        return running && localAddress() != null;
    }

    @Override
    public void addListener(NetworkPrefs networkPrefs) {
        AppLog.debug(TAG, "Network changed: " + networkPrefs + ", address=" + localAddress(), null);
    }

    @Override
    public ChannelSettings getStatus() {
        return ChannelSettings.reliableDataChannel(1);
    }

    @Override
    public int compareTo(ManagedService other) {
        return getStatus().compareTo(other.getStatus());
    }

    /** The plain server socket; the same one until it is closed. */
    @Override
    public synchronized TServerTransport getReadChannel() {
        readChannel = reopen(readChannel);
        return readChannel;
    }

    /** The secure server socket; a registered TransportFactory wraps what it accepts. */
    @Override
    public synchronized TServerTransport getWriteChannel() {
        writeChannel = reopen(writeChannel);
        return writeChannel;
    }

    /** This device's route, or null while there is no address or no socket. */
    @Override
    public synchronized ChannelInfo getDevice() {
        String address = localAddress();
        if (!running || address == null) {
            return null;
        }
        ChannelInfo route = new ChannelInfo();
        route.ipv4 = address;
        if (getReadChannel() != null) {
            route.setUnsecurePort(readChannel.getServerSocket().getLocalPort());
        }
        if (getWriteChannel() != null) {
            route.setSecurePort(writeChannel.getServerSocket().getLocalPort());
        }
        return route;
    }

    @Override
    public TTransport createTransport(ClientOptions options) {
        ChannelInfo route = options.channel;
        return new TSocket(route.ipv4, options.port > 0 ? options.port : route.unsecurePort, options.timeout);
    }

    @Override
    public TTransport openTransport(ClientOptions options) {
        ChannelInfo route = options.channel;
        return new TSocket(route.ipv4, options.port > 0 ? options.port : route.securePort, options.timeout);
    }

    @Override
    public void bindTransport(TTransport transport, ClientOptions options) {
        if (transport instanceof TSocket && options.readTimeout > 0) {
            ((TSocket) transport).setSocketTimeout(options.readTimeout);
        }
    }

    /** The route that a connection string names; both ports are its port. */
    @Override
    public ChannelInfo findDevice(String connectionInfo) throws TTransportException {
        URI uri;
        try {
            uri = URI.create(connectionInfo);
        } catch (IllegalArgumentException e) {
            throw new TTransportException("Invalid connection info: " + connectionInfo);
        }
        if (!getName().equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() <= 0) {
            throw new TTransportException("Connection info not for " + getName() + ": " + connectionInfo);
        }
        ChannelInfo route = new ChannelInfo();
        route.ipv4 = uri.getHost();
        route.setUnsecurePort(uri.getPort());
        route.setSecurePort(uri.getPort());
        return route;
    }

    /** The remote end of a connected socket. */
    @Override
    public ChannelInfo connectDevice(String sid, TTransport transport) {
        if (!(transport instanceof TSocket) || ((TSocket) transport).getSocket() == null) {
            return null;
        }
        Socket socket = ((TSocket) transport).getSocket();
        if (socket.getInetAddress() == null) {
            return null;
        }
        ChannelInfo route = new ChannelInfo();
        route.ipv4 = socket.getInetAddress().getHostAddress();
        route.setUnsecurePort(socket.getPort());
        route.setSecurePort(socket.getPort());
        return route;
    }

    @Override
    public String describeChannel(TServerTransport transport, boolean secure) throws TTransportException {
        if (!(transport instanceof TServerSocket) || ((TServerSocket) transport).getServerSocket() == null) {
            throw new TTransportException("Unsupported server transport: " + transport);
        }
        String address = localAddress();
        if (address == null) {
            throw new TTransportException("No local address");
        }
        return format(address, ((TServerSocket) transport).getServerSocket().getLocalPort());
    }

    @Override
    public String formatTransport(TTransport transport) throws TTransportException {
        ChannelInfo route = connectDevice(null, transport);
        if (route == null) {
            throw new TTransportException("Unsupported transport: " + transport);
        }
        return format(route.ipv4, route.unsecurePort);
    }

    @Override
    public String formatDevice(ChannelInfo route) {
        return route == null ? null : format(route.ipv4, route.unsecurePort);
    }

    private String format(String address, int port) {
        return getName() + "://" + address + ":" + port;
    }

    private static TServerSocket reopen(TServerSocket socket) {
        if (socket != null && socket.getServerSocket() != null && !socket.getServerSocket().isClosed()) {
            return socket;
        }
        int port = socket == null || socket.getServerSocket() == null ? 0 : socket.getServerSocket().getLocalPort();
        try {
            return new TServerSocket(new InetSocketAddress(port));
        } catch (TTransportException e) {
            AppLog.warn(TAG, "Could not open server socket on port " + port, e);
            return null;
        }
    }

    private static void closeQuietly(TServerSocket socket) {
        if (socket != null) {
            socket.close();
        }
    }

    /** The first IPv4 address of an interface that is up and not loopback. */
    private static String localAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && !address.isLinkLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            AppLog.warn(TAG, "Could not read the network interfaces", e);
        }
        return null;
    }
}
