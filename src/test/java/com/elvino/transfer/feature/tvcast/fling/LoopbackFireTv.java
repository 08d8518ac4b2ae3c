package com.elvino.transfer.feature.tvcast.fling;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TSocket;

import app.device.HttpTransport;
import app.device.info.DeviceUtil;
import app.device.rpc.CallbackData;
import app.device.rpc.ChannelInfo;
import app.device.rpc.Device;
import app.device.rpc.DeviceServiceProcessor;
import app.device.rpc.DeviceServices;
import app.device.rpc.RemoteServiceApi;
import app.device.rpc.ServiceDescription;
import app.device.rpc.UserInfo;
import media.player.remote.rpc.PlayerProcessor;
import media.player.remote.rpc.RemotePlayer;

/**
 * A Fire TV on this machine for the discovery tests (a device, so a stand-in started by the test): it announces its device manager ("amzn.dmgr")
 * over mDNS on the local address, as the app's own MdnsManager does, and answers the service
 * exchange over the app's WhisperLink HTTP framing (HttpTransport, server side) with the app's
 * device manager processor; its services are the device manager and the Fling player ("amzn.thin.pl"),
 * which the test may host (player): the TV's side of the player protocol.
 */
public class LoopbackFireTv implements RemoteServiceApi, AutoCloseable {
    public final Device device = new Device("Living room Fire TV", "FIRETV0123456789", 0);
    public final List<ServiceDescription> services = new ArrayList<ServiceDescription>();
    private final ServerSocket server;
    private final JmDNS jmdns;
    private final Thread acceptor;
    public static final String TYPE = "_amzn-wplay._tcp.local.";
    /** The announced record, with the address JmDNS registered it under. */
    public final ServiceInfo info;
    /** The TV's Fling player service ("amzn.thin.pl"), when the test hosts one. */
    public RemotePlayer player;

    public LoopbackFireTv() throws IOException {
        String address = DeviceUtil.getLocalIpAddress();
        server = new ServerSocket(0, 10, InetAddress.getByName(address));
        ChannelInfo route = new ChannelInfo();
        route.ipv4 = server.getInetAddress().getHostAddress();
        route.setUnsecurePort(server.getLocalPort());
        route.setSecurePort(server.getLocalPort());
        device.putToRoutes("inet", route);
        services.add(new ServiceDescription("amzn.dmgr", "Device Manager", 0, 0, 0, (short) 2));
        services.add(new ServiceDescription("amzn.thin.pl", "Fling player", 0, 0, 0, (short) 1));
        acceptor = new Thread(this::serve, "LoopbackFireTv");
        acceptor.setDaemon(true);
        acceptor.start();
        jmdns = JmDNS.create(InetAddress.getByName(address), "firetv");
        final Map<String, String> txt = new HashMap<String, String>();
        txt.put("dpv", "1");
        txt.put("u", device.uuid);
        txt.put("n", device.friendlyName);
        txt.put("t", "0");
        txt.put("pv", "1");
        txt.put("sp", String.valueOf(server.getLocalPort()));
        txt.put("i", "amzn.dmgr");
        txt.put("a", "0");
        txt.put("v", "2");
        txt.put("s", "0");
        txt.put("f", "0");
        txt.put("mv", "2");
        txt.put("sn", "Device Manager");
        info = ServiceInfo.create(TYPE, "amzn.dmgr:" + device.uuid + ":FIRETVHASH:1", server.getLocalPort(), 0, 0, txt);
        jmdns.registerService(info);
    }

    /**
     * Hands this TV's announcement (the resolved record, with the address it was registered under) to
     * the phone's mDNS listener, as the multicast network would: the host's multicast between two mDNS
     * stacks of one process may deliver the record before its text, which the phone's resolve drops.
     */
    public void announceTo(app.discovery.mdns.JmdnsExplorer explorer) {
        app.discovery.mdns.MdnsManager.JmdnsRegistration registration = explorer.getManager().registration;
        if (registration.listener != null && registration.jmdns != null) {
            registration.listener.serviceResolved(new javax.jmdns.impl.ServiceEventImpl(
                    (javax.jmdns.impl.JmDNSImpl) registration.jmdns, TYPE, info.getName(), info));
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                HttpTransport http = new HttpTransport(new TSocket(socket), null, null, null, null, false, null, null,
                        "inet", null, false, null, 0, null, null, false);
                http.startProcessing();
                if (player != null && "amzn.thin.pl".equals(http.service.sid)) {
                    new PlayerProcessor<RemotePlayer>(player).process(http.getProtocol(), http.getProtocol());
                } else {
                    new DeviceServiceProcessor<RemoteServiceApi>(this).process(http.getProtocol(), http.getProtocol());
                }
                http.flush();
            } catch (Exception e) {
                if (!server.isClosed()) {
                    e.printStackTrace(System.out);
                }
            }
        }
    }

    @Override
    public DeviceServices exchangeDeviceServices(DeviceServices theirServices, String from) {
        return new DeviceServices(device, services);
    }

    @Override
    public DeviceServices getDeviceServices() {
        return new DeviceServices(device, services);
    }

    @Override
    public Device getFullDeviceInfo() {
        return device;
    }

    @Override
    public void remoteServicesFound(Device remote, List<ServiceDescription> descs, String filter) {
    }

    @Override
    public void remoteServicesLost(Device remote, List<ServiceDescription> descs, String filter) {
    }

    @Override
    public void registerUserListener(CallbackData cb, boolean deliverNow) {
    }

    @Override
    public void deregisterUserListener(CallbackData cb) {
    }

    @Override
    public CallbackData getDataExporterFor(String id) {
        return null;
    }

    @Override
    public DeviceServices getDeviceServicesBySid(String sid) {
        return new DeviceServices(device, services);
    }

    @Override
    public ServiceDescription getLocalService(String sid) {
        for (ServiceDescription description : services) {
            if (description.sid.equals(sid)) {
                return description;
            }
        }
        return null;
    }

    @Override
    public UserInfo getCurrentUserInfo(boolean cached) {
        return null;
    }

    @Override
    public void close() throws IOException {
        server.close();
        jmdns.close();
    }
}
