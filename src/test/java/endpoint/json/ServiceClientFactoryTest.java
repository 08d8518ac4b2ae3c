package endpoint.json;

import static org.junit.Assert.assertEquals;

import app.device.ChannelManager;
import app.device.ClientOptions;
import app.device.rpc.Device;
import app.platform.GenericAndroidPlatform;
import app.platform.PlatformManager;
import e.e.a.device.InternalChannelManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientFactoryTest {
    /** The READ_TIMEOUT option, or its 15000 default, is the read timeout the client's channel gets; the idle timeout is not. */
    @Test
    public void readTimeoutOptionReachesTheClientTransport() {
        final List<Integer> applied = new ArrayList<>();
        ChannelManager local = new InternalChannelManager() {
            public String getName() { return "local"; }
            public TServerTransport openChannel(String sid, int timeout) { return null; }
            public TTransport openTransport(String sid, int timeout) { return null; }
            public void updateOptions(TTransport transport, ClientOptions options) { applied.add(options.readTimeout); }
        };
        PlatformManager saved = PlatformManager.instance;
        PlatformManager.instance = new PlatformManager();
        GenericAndroidPlatform platform = new GenericAndroidPlatform();
        platform.localDescription = new Device(null, "local-device", 0);
        PlatformManager.instance.platform = platform;
        PlatformManager.instance.channelFactories.put("local", local);
        try {
            ServiceEndpointImpl.EndpointBuilder builder = new ServiceEndpointImpl.EndpointBuilder();
            builder.serviceId = "service";
            builder.uuid = "remote-device";
            ServiceEndpointImpl endpoint = new ServiceEndpointImpl(builder);
            ServiceClientFactory<Object> factory = new ServiceClientFactory<>(endpoint, Object.class);
            factory.connection.channel = "local";
            Object client = new Object();
            endpoint.connectionMap.put(client, factory);
            endpoint.updateClientOptions(client, Collections.singletonMap("READ_TIMEOUT", "5000"));
            endpoint.updateClientOptions(client, Collections.singletonMap("IDLE_TIMEOUT", "30000"));
            assertEquals(Arrays.asList(5000, 15000), applied);
        } finally {
            PlatformManager.instance = saved;
        }
    }
}
