package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.device.rpc.Device;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import net.gardanex.CodedException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;

/** A connection between two devices on 127.0.0.1: the caller's Device goes first, then the calls. */
public class BridgeTransportTest {
    @Test
    public void serverLearnsWhoIsCallingBeforeTheFirstCall() throws Exception {
        TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
        ServerTransport server = new ServerTransport(socket);
        server.listen();
        Device phone = new Device();
        phone.uuid = "phone-1";
        phone.friendlyName = "Phone";

        BridgeTransport client = new BridgeTransport(new TSocket("127.0.0.1", socket.getServerSocket().getLocalPort()), phone);
        client.open();
        TProtocol out = new TBinaryProtocol(client);
        out.writeString("play");
        client.flush();

        BridgeTransport accepted = (BridgeTransport) server.accept();
        assertEquals(phone, accepted.session);
        assertEquals("play", new TBinaryProtocol(accepted).readString());
        client.close();
        accepted.close();
        server.close();
    }

    @Test
    public void anonymousCallerHasNoSession() throws Exception {
        TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
        ServerTransport server = new ServerTransport(socket);
        server.listen();
        BridgeTransport client = new BridgeTransport(new TSocket("127.0.0.1", socket.getServerSocket().getLocalPort()), null);
        client.open();
        client.flush();
        BridgeTransport accepted = (BridgeTransport) server.accept();
        assertNull(accepted.session);
        assertTrue(accepted.opened);
        client.close();
        server.close();
    }

    private static String readRequestHeader(String text) {
        TTransport in = new TMemoryInputTransport(text.getBytes(StandardCharsets.UTF_8));
        return new RequestHeaderProtocol(in).readString();
    }

    @Test
    public void requestHeaderIsReadUpToTheBlankLine() {
        String header = "POST /whisperlink HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";
        assertEquals(header, readRequestHeader(header + "body"));
    }

    @Test
    public void requestHeaderErrors() {
        try {
            readRequestHeader("DELETE / HTTP/1.1\r\n\r\n");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof HeaderProtocolException);
            assertEquals('D', ((HeaderProtocolException) e).firstByte);
        }
        StringBuilder longUri = new StringBuilder("GET /");
        for (int i = 0; i < 300; i++) {
            longUri.append('a');
        }
        try {
            readRequestHeader(longUri + " HTTP/1.1\r\n\r\n");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof CodedException);
            assertEquals(414, ((CodedException) e).getType());
        }
    }
}
