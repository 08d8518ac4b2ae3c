package app.discovery.mdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.discovery.mdns.util.MdnsUtil;
import java.util.HashMap;
import java.util.Map;
import javax.jmdns.ServiceInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mDNS service name and TXT record a cast device advertises, as discovery reads them. */
@RunWith(RobolectricTestRunner.class)
public class MdnsRecordTest {

    @Test
    public void advertisedServiceIsReadBack() {
        String name = MdnsUtil.compileServiceName("amzn.thin.pl", "FIRETV-UUID", "a1b2c3", 7);
        Map<String, String> txt = new HashMap<>();
        txt.put("dpv", "1");
        txt.put("n", "Fire TV");
        ServiceInfo info = ServiceInfo.create("_amzn-wplay._tcp.local.", name, 4070, 0, 0, false, txt);

        MdnsRecord record = MdnsRecord.parse(name);
        MdnsUtil util = new MdnsUtil(info, record);

        assertEquals("amzn.thin.pl", record.getServiceId());
        assertEquals("FIRETV-UUID", record.getUuid());
        assertEquals("a1b2c3", record.getHash());
        assertEquals(7, record.getSequence());
        assertEquals("Fire TV", util.properties.get("n"));
        assertEquals(1, MdnsUtil.getDpvVersion(util.properties));
    }

    @Test
    public void malformedNamesGiveNoRecord() {
        assertNull(MdnsRecord.parse("a:b:c"));
        assertNull(MdnsRecord.parse("a::c:1"));
        assertNull(MdnsRecord.parse("a:b:c:x"));
        assertNull(MdnsUtil.compileServiceName("a", "", "c", 1));
        assertEquals(-1, MdnsUtil.getDpvVersion(new HashMap<String, String>()));
    }
}
