/*
 * Factory and service entry for UDP Thrift transports. Depending on its options, createTransport()
 * gives a receiving UdpServerTransport or a sending UdpClientTransport aimed at a device's IPv4 or
 * IPv6 address. findDevice() turns a "udp" URI into channel details taken from a known device, and
 * formatTransport() does the reverse, building a "udp" URI from a server transport's local address
 * and port. getStatus() describes the channel as a data channel without reliability, and
 * compareTo() orders services by that status.
 */
package app.transport.udp;

import app.device.rpc.ChannelInfo;
import app.device.rpc.Device;
import app.support.AppLog;
import app.support.NetworkPrefs;
import app.device.ClientOptions;
import app.device.DeviceManager;
import app.device.ManagedService;
import app.device.ChannelSettings;
import app.util.AndroidUtils;
import app.device.info.DeviceUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransport;

public class UdpTransportFactory implements DeviceManager
{
    @Override
    public TTransport openTransport(ClientOptions clientOptions)
    {
        // No socket is opened here; the caller has to call open() on the returned transport.
        return createTransport(clientOptions);
    }

    @Override
    public String getName()
    {
        return "udp";
    }

    @Override
    public TTransport createTransport(ClientOptions clientOptions)
    {
        // Missing options or a missing channel both lead to a server transport.
        ChannelInfo channelInfo = clientOptions == null ? null : clientOptions.channel;
        if(channelInfo == null)
        {
            // Without a channel a server transport is created
           return new UdpServerTransport();
        }
        String address = channelInfo.ipv4;
        String alternateAddress = channelInfo.ipv6;

        if (AndroidUtils.isEmpty(address) && AndroidUtils.isEmpty(alternateAddress))
        {
            return null;
        }

        // IPv4 is preferred: with both addresses set, the client targets ipv4 and ipv6 is ignored.
        if (!AndroidUtils.isEmpty(address))
        {
            // With a null socket, open() must run before flush() so that a socket exists.
            return new UdpClientTransport(address, channelInfo.unsecurePort, null);
        }

        return AndroidUtils.isEmpty(alternateAddress) ? null : new UdpClientTransport(alternateAddress, channelInfo.unsecurePort, null);
    }

    @Override
    public void bindTransport(TTransport transport, ClientOptions clientOptions)
    {
        // Nothing to do in UDP.
    }

    @Override
    public void start()
    {
        AppLog.debug("TUDPTransportFactory", "UDP Transport factory started", null);
    }

    @Override
    public void stop()
    {
        AppLog.debug("TUDPTransportFactory", "UDP Transport factory stopped", null);
    }

    @Override
    public ChannelInfo findDevice(String address) throws TTransportException
    {
        // An empty address gives null rather than an exception.
        if (AndroidUtils.isEmpty(address))
        {
            return null;
        }
        URI uri;
        try
        {
            uri = URI.create(address);
        }
        catch (IllegalArgumentException e)
        {
            throw new TTransportException("Invalid address: " + address, e);
        }
        if (!"udp".equals(uri.getScheme()))
        {
            throw new TTransportException(
                    "Communication channel id :" + uri.getScheme() + " is not supported by " + this);
        }

        String host = uri.getHost();
        Device device = AndroidUtils.findDevice(host);

        // Only the device's "inet" route is used; devices without one count as unreachable.
        if (device != null && device.routes != null && device.routes.containsKey("inet"))
        {
            ChannelInfo channelInfo = device.routes.get("inet");
            // The channel is copied so the device's stored entry keeps its own ports.
            // If the URI has no port, getPort() gives -1.
            ChannelInfo copy = new ChannelInfo(channelInfo);
            copy.setUnsecurePort(uri.getPort());
            // The copy keeps only the port from the URI; the secure port is set to -1, the same
            // value getPort() uses when there is no port.
            copy.setSecurePort(-1);
            return copy;
        }

        throw new TTransportException("Device :" + host + " is not reacheable");
    }

    @Override
    public String formatDevice(ChannelInfo channelInfo)
    {
        return null;
    }

    @Override
    public String formatTransport(TTransport transport) throws TTransportException
    {
        // Only server transports qualify, since they own a bound local socket whose port can be
        // published.
        if (transport == null || !(transport instanceof UdpServerTransport))
        {
            throw new TTransportException("Unsupported class as param");
        }

        try
        {
            UdpServerTransport udpServerTransport = (UdpServerTransport) transport;
            // DatagramSocket.getLocalPort() returns -1 once the socket is closed, and that case is
            // rejected below.
            int port = udpServerTransport.socket.getLocalPort();
            if (port == -1)
            {
                throw new TTransportException("Transport doesn't contain a valid port");
            }
            return new URI("udp", null, DeviceUtil.getLocalIpAddress(), port, null, null, null).toString();
        }
        catch (URISyntaxException e)
        {
            throw new TTransportException("Could not create a String connection info", e);
        }
    }

    @Override
    public int compareTo(ManagedService o)
    {
        // Services are ordered only by comparing the status objects built by getStatus().
        return getStatus().compareTo(o.getStatus());
    }

    @Override
    public ChannelSettings getStatus()
    {
        ChannelSettings settings = new ChannelSettings();
        settings.values.put(ChannelSettings.SettingKey.DATA_CHANNEL, true);
        // This marks the channel as carrying data but without delivery guarantees, in line with
        // UDP having none.
        settings.values.put(ChannelSettings.SettingKey.DATA_CHANNEL_RELIABILITY, false);
        return settings;
    }

    @Override
    public TServerTransport getReadChannel()
    {
        return null;
    }

    @Override
    public TServerTransport getWriteChannel()
    {
        return null;
    }

    @Override
    public ChannelInfo getDevice()
    {
        return null;
    }

    @Override
    public ChannelInfo connectDevice(String siteCode, TTransport transport)
    {
        return null;
    }

    @Override
    public boolean isConnected()
    {
        return false;
    }

    @Override
    public boolean isRunning()
    {
        return false;
    }

    @Override
    public void addListener(NetworkPrefs networkPrefs)
    {
    }

    @Override
    public String describeChannel(TServerTransport address, boolean local)
    {
        throw new UnsupportedOperationException("Operation not yet implemented");
    }
}
