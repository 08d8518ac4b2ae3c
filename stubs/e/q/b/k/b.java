package e.q.b.k;

import wifi.core.error.disconnection.DisconnectionErrorCode;

/** Stand-in for WifiUtils' disconnect result listener (a device library, not served). */
public interface b {
    void a();

    void a(DisconnectionErrorCode errorCode);
}
