/*
 * Helpers for mDNS records. A holder copies a ServiceInfo's TXT properties into a string map when
 * it is built. Static methods parse numeric properties with a fallback and build the
 * colon-separated service name. Other static methods create and step service version numbers,
 * which are kept within 0..999999 and checked against that range.
 */
package app.discovery.mdns.util;

import app.discovery.mdns.MdnsRecord;
import app.support.AppLog;
import app.util.AndroidUtils;
import javax.jmdns.ServiceInfo;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class MdnsUtil {

    public ServiceInfo serviceInfo;

    public MdnsRecord registration;

    public Map<String, String> properties;

    /**
     * Properties are copied once, here; later changes to serviceInfo are not reflected in the map.
     */
    public MdnsUtil(ServiceInfo serviceInfo, MdnsRecord registration) {
        this.serviceInfo = serviceInfo;
        this.registration = registration;
        this.properties = cacheProperties(serviceInfo);
    }

    /** Each value is read through getPropertyString(key), not taken from the raw bytes. */
    private static Map<String, String> cacheProperties(ServiceInfo serviceInfo) {
        Map<String, String> properties = new HashMap<String, String>();
        for (Enumeration<String> elements = serviceInfo.getPropertyNames() ; elements.hasMoreElements() ;) {
            String key = (String) elements.nextElement();
            String value =  serviceInfo.getPropertyString(key);
            properties.put(key, value);
        }

        return properties;
    }

    /**
     * Returns the default for empty or non-numeric text. Example: "7" gives 7, while "x" or ""
     * gives defaultValue.
     */
    public static int parseIntOrDefault(String txt, int defaultValue) {
        int value = defaultValue;
        if (!AndroidUtils.isEmpty(txt)) {
            try {
                value = Integer.valueOf(txt);
            } catch (NumberFormatException e) {
                AppLog.debug("AndroidMdnsUtil", "Can't parse int from txt=" + txt, null);
            }
        }
        return value;
    }

    /**
     * Example: ("svc", "u1", "h9", 42) gives "svc:u1:h9:42". Any empty string or out-of-range
     * version gives null, with a debug log.
     */
    public static String compileServiceName(String appId, String uuid, String snapshot, int serviceVersion) {
        String serviceName = null;
        if (!AndroidUtils.isEmpty(appId) &&  !AndroidUtils.isEmpty(snapshot) && !AndroidUtils.isEmpty(uuid) && isValidId(serviceVersion)) {
            serviceName = new StringBuffer().append(appId).append(":").append(uuid)
                    .append(":").append(snapshot).append(":").append(serviceVersion).toString();
        } else {
            AppLog.debug("AndroidMdnsRecord", "Fail to compile avahi service name using:" + appId
                    + "," + uuid + "," + snapshot + "," + serviceVersion, null);
        }
        return serviceName;
    }

    /**
     * Returns -1 when the map is null or empty, or when dpv is missing or not a number.
     */
    public static int getDpvVersion(Map<String, String> properties) {
        int version = -1;
        if (properties != null && !properties.isEmpty()) {
            String dpvTxt = properties.get("dpv");
            version = parseIntOrDefault(dpvTxt, -1);
        }
        return version;
    }

    public static final Random random = new Random();

    /**
     * nextInt(999999) yields 0..999998 from one shared Random, guarded by the class lock.
     */
    public static synchronized int nextRandomId() {
        return random.nextInt(999999);
    }

    /**
     * Steps by one and wraps at the top of the valid range. Example: 5 gives 6, and 999999 gives
     * 0.
     */
    public static synchronized int nextId(int previous) {
        int next = previous + 1;
        return next >= 1000000 ? 0 : next;
    }

    /**
     * Valid versions are 0 through 999999 inclusive.
     */
    public static boolean isValidId(int serviceId) {
        return serviceId < 1000000 && serviceId >= 0;
    }

}
