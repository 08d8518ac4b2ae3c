/*
 * Finds the device's first usable IPv4 address by scanning network interfaces, and formats byte
 * arrays such as hardware addresses into colon-separated text. Both helpers are static and share
 * no state.
 */
package app.device.info;

import app.util.AndroidUtils;
import app.support.AppLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtil {
    public static final String[] knownDeviceNames = new String[]{"soho", "apollo", "thor", "ariel", "full_ariel", "saturn", "thebes", "ford"};
    public static final String[] kodiakDeviceNames = new String[]{"kodiak"};

    public DeviceUtil() {
    }

    /**
     * Returns the first address that is IPv4, not loopback and not link-local, on an interface
     * whose name is non-empty and matches the name pattern. Returns null when no address qualifies
     * or the lookup fails.
     */
    public static String getLocalIpAddress() {
        String ipaddress = null;

        try {
            // getNetworkInterfaces can return null when no interfaces exist; the resulting
            // NullPointerException is caught below and null is returned.
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

            interfaceLoop:
            while (true) {
                NetworkInterface intf;
                String name;
                Enumeration ia;
                // The nested do-while loops pull interfaces until one passes both name checks;
                // running out of interfaces leaves the outer loop entirely.
                do {
                    do {
                        if (!interfaces.hasMoreElements()) {
                            break interfaceLoop;
                        }

                        intf = (NetworkInterface) interfaces.nextElement();
                        name = intf.getName();
                    } while (AndroidUtils.isEmpty(name));
                } while (!name.matches(""));

                ia = intf.getInetAddresses();

                while (true) {
                    InetAddress iAddr;
                    do {
                        do {
                            do {
                                if (!ia.hasMoreElements()) {
                                    // Addresses on this interface are exhausted, so move on to the
                                    // next interface.
                                    continue interfaceLoop;
                                }

                                iAddr = (InetAddress) ia.nextElement();
                            } while (iAddr.isLoopbackAddress());
                        } while (iAddr.isLinkLocalAddress());
                    } while (!(iAddr instanceof Inet4Address));

                    AppLog.debug("DeviceUtil", "ip address=" + iAddr.getHostAddress(), null);
                    return iAddr.getHostAddress();
                }
            }
        } catch (SocketException e) {
            AppLog.error("DeviceUtil", "getLocalIPAddress() failed", e);
        } catch (NullPointerException e) {
            AppLog.error("DeviceUtil", "getLocalIPAddress() failed", e);
        }

        // ipaddress is never reassigned, so reaching here always yields null.
        return ipaddress;
    }

    public static String formatMacAddress(byte[] mac) {
        if (mac == null) {
            return null;
        } else {
            StringBuilder buf = new StringBuilder();
            byte[] bytes = mac;
            int length = mac.length;

            // A colon is written before every entry except the first, so six bytes give five
            // separators; an empty array yields an empty string.
            for (int i = 0; i < length; ++i) {
                byte aMac = bytes[i];
                if (buf.length() > 0) {
                    buf.append(':');
                }

                buf.append(String.format("", aMac));
            }

            return buf.toString();
        }
    }
}
