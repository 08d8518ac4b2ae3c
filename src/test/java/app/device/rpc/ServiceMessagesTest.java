package app.device.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

/** Service descriptions and device routes as they travel between discovery peers. */
public class ServiceMessagesTest {
    private static Callback tvCallback() {
        ChannelInfo route = new ChannelInfo();
        route.ipv4 = "127.0.0.1";
        route.setUnsecurePort(4070);
        Device tv = new Device();
        tv.uuid = "tv-1";
        tv.friendlyName = "Living room";
        tv.setDeviceType(4);
        tv.putToRoutes("inet", route);
        ServiceDescription player = new ServiceDescription();
        player.sid = "amzn.thin.pl";
        player.setAccessLevel(1);
        player.setVersion((short) 2);
        return new Callback(tv, player, Collections.singletonList("inet"));
    }

    @Test
    public void servicesUpdateReachesTheListenerIntact() throws Exception {
        TMemoryBuffer wire = new TMemoryBuffer(256);
        TProtocol protocol = new TBinaryProtocol(wire);
        final Object[] got = new Object[2];
        ServiceMessages.Processor<ServiceMessages.ServiceListener> processor = new ServiceMessages.Processor<>(
                new ServiceMessages.ServiceListener() {
                    public void refreshComplete(Map<String, String> filter) {
                    }

                    public void servicesUpdate(Map<String, String> filter, List<Callback> list) {
                        got[0] = filter;
                        got[1] = list;
                    }
                });
        Callback sent = tvCallback();
        new ServiceMessages.Client(protocol, protocol)
                .servicesUpdate(Collections.singletonMap("sid", "amzn.thin.pl"), Collections.singletonList(sent));

        assertTrue(processor.process(protocol, protocol));
        assertEquals(Collections.singletonMap("sid", "amzn.thin.pl"), got[0]);
        Callback received = ((List<Callback>) got[1]).get(0);
        assertEquals(sent.channels, received.channels);
        assertEquals(4070, received.device.routes.get("inet").unsecurePort);
        assertEquals("amzn.thin.pl", received.description.sid);
    }

    @Test
    public void readingSkipsUnknownFieldsAndFieldsOfTheWrongType() throws Exception {
        TMemoryBuffer wire = new TMemoryBuffer(64);
        TProtocol out = new TBinaryProtocol(wire);
        out.writeStructBegin(new TStruct("DescriptionFilter"));
        out.writeFieldBegin(new TField("sid", (byte) 8, (short) 1));
        out.writeI32(42);
        out.writeFieldEnd();
        out.writeFieldBegin(new TField("later", (byte) 11, (short) 9));
        out.writeString("from a newer peer");
        out.writeFieldEnd();
        out.writeFieldBegin(DescriptionFilter.UNAVAILABLE_FIELD_DESC);
        out.writeBool(true);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();

        DescriptionFilter filter = new DescriptionFilter();
        filter.read(new TBinaryProtocol(wire));
        assertNull(filter.sid);
        assertTrue(filter.unavailable);
        assertTrue(filter.unavailableSet[0]);
    }

    @Test
    public void unsetPortsAndVersionsStayUnsetAcrossTheWire() throws Exception {
        ServiceDescription description = new ServiceDescription();
        description.sid = "s";
        TMemoryBuffer wire = new TMemoryBuffer(64);
        description.write(new TBinaryProtocol(wire));
        ServiceDescription back = new ServiceDescription();
        back.read(new TBinaryProtocol(wire));
        assertEquals(description, back);
        ServiceDescription versioned = new ServiceDescription();
        versioned.sid = "s";
        versioned.setVersion((short) 0);
        assertTrue(!versioned.equals(back));
    }
}
