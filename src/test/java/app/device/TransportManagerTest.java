package app.device;

import static org.junit.Assert.assertSame;

import app.device.rpc.ServiceDescription;
import app.platform.PlatformManager;
import e.e.a.device.InternalChannelManager;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportManagerTest {
    /** A service on this device: a secure one gets the channel's opened transport, a plain one its created one, as on a remote device. */
    @Test
    public void localChannelOpensTheSecureTransport() {
        final TTransport opened = new TMemoryBuffer(1);
        final TTransport created = new TMemoryBuffer(1);
        ChannelManager local = new InternalChannelManager() {
            public String getName() { return "local"; }
            public TServerTransport openChannel(String sid, int timeout) { return null; }
            public TTransport openTransport(String sid, int timeout) { return opened; }
            public TTransport createTransport(String sid, int timeout) { return created; }
        };
        PlatformManager saved = PlatformManager.instance;
        PlatformManager.instance = new PlatformManager();
        PlatformManager.instance.channelFactories.put("local", local);
        try {
            TransportManager tm = new TransportManager();
            assertSame(opened, tm.getInternalTransport(new ServiceDescription("s", null, 0, 1, 0, (short) 1), "local", 0, null).transport);
            assertSame(created, tm.getInternalTransport(new ServiceDescription("s", null, 0, 0, 0, (short) 1), "local", 0, null).transport);
        } finally {
            PlatformManager.instance = saved;
        }
    }
}
