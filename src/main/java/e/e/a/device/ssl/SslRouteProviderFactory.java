package e.e.a.device.ssl;

import app.device.ClientOptions;
import app.device.DeviceManager;
import app.device.ManagedService;
import app.device.ChannelSettings;
import app.device.rpc.ChannelInfo;
import app.support.AppLog;
import app.support.NetworkPrefs;

import org.apache.thrift.transport.TSSLTransportFactory;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The "ssl" external channel: TLS over TCP (libthrift's TSSLTransportFactory, with the JVM's key
 * and trust stores, javax.net.ssl.*). Without a key store it opens no server socket, so it offers
 * no route and devices are reached over "inet". Its connection strings read ssl://address:port.
 */
public class SslRouteProviderFactory implements DeviceManager {
    private static final String TAG = "SslRouteProviderFactory";

    private TServerSocket serverSocket;
    private volatile boolean running;

    @Override
    public String getName() {
        return "ssl";
    }

    @Override
    public synchronized void start() {
        running = true;
    }

    @Override
    public synchronized void stop() {
        running = false;
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isConnected() {
        return running && serverSocket != null;
    }

    @Override
    public void addListener(NetworkPrefs networkPrefs) {
    }

    @Override
    public ChannelSettings getStatus() {
        return ChannelSettings.reliableDataChannel(2);
    }

    @Override
    public int compareTo(ManagedService other) {
        return getStatus().compareTo(other.getStatus());
    }

    /** The TLS server socket, or null while the JVM has no key store for it (javax.net.ssl.keyStore). */
    @Override
    public synchronized TServerTransport getReadChannel() {
        if (serverSocket == null && running && System.getProperty("javax.net.ssl.keyStore") != null) {
            try {
                serverSocket = TSSLTransportFactory.getServerSocket(0);
            } catch (TTransportException e) {
                AppLog.warn(TAG, "No TLS server socket: " + e.getMessage(), null);
            }
        }
        return serverSocket;
    }

    @Override
    public TServerTransport getWriteChannel() {
        return getReadChannel();
    }

    @Override
    public synchronized ChannelInfo getDevice() {
        TServerSocket socket = (TServerSocket) getReadChannel();
        if (socket == null || socket.getServerSocket() == null) {
            return null;
        }
        ChannelInfo route = new ChannelInfo();
        route.ipv4 = app.device.info.DeviceUtil.getLocalIpAddress();
        route.setSecurePort(socket.getServerSocket().getLocalPort());
        return route;
    }

    @Override
    public TTransport createTransport(ClientOptions options) {
        return openTransport(options);
    }

    @Override
    public TTransport openTransport(ClientOptions options) {
        try {
            return TSSLTransportFactory.getClientSocket(options.channel.ipv4, options.port > 0 ? options.port : options.channel.securePort, options.timeout);
        } catch (TTransportException e) {
            AppLog.warn(TAG, "No TLS connection: " + e.getMessage(), null);
            return null;
        }
    }

    @Override
    public void bindTransport(TTransport transport, ClientOptions options) {
        if (transport instanceof TSocket && options.readTimeout > 0) {
            ((TSocket) transport).setTimeout(options.readTimeout);
        }
    }

    @Override
    public ChannelInfo findDevice(String connectionInfo) throws TTransportException {
        java.net.URI uri;
        try {
            uri = java.net.URI.create(connectionInfo);
        } catch (IllegalArgumentException e) {
            throw new TTransportException("Connection info not for ssl: " + connectionInfo, e);
        }
        if (!getName().equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() <= 0) {
            throw new TTransportException("Connection info not for ssl: " + connectionInfo);
        }
        ChannelInfo route = new ChannelInfo();
        route.ipv4 = uri.getHost();
        route.setSecurePort(uri.getPort());
        return route;
    }

    @Override
    public ChannelInfo connectDevice(String sid, TTransport transport) {
        if (!(transport instanceof TSocket) || ((TSocket) transport).getSocket() == null
                || ((TSocket) transport).getSocket().getInetAddress() == null) {
            return null;
        }
        ChannelInfo route = new ChannelInfo();
        route.ipv4 = ((TSocket) transport).getSocket().getInetAddress().getHostAddress();
        route.setSecurePort(((TSocket) transport).getSocket().getPort());
        return route;
    }

    @Override
    public String describeChannel(TServerTransport transport, boolean local) throws TTransportException {
        ChannelInfo route = getDevice();
        if (route == null) {
            throw new TTransportException("No TLS server socket");
        }
        return formatDevice(route);
    }

    @Override
    public String formatTransport(TTransport transport) throws TTransportException {
        ChannelInfo route = connectDevice(null, transport);
        if (route == null) {
            throw new TTransportException("Unsupported transport: " + transport);
        }
        return formatDevice(route);
    }

    @Override
    public String formatDevice(ChannelInfo route) {
        return route == null ? null : getName() + "://" + route.ipv4 + ":" + route.securePort;
    }
}
