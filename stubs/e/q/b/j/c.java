package e.q.b.j;

import wifi.core.error.connection.ConnectionErrorCode;

/** Stand-in for WifiUtils' connect result listener (a device library, not served): success, or failure with its code. */
public interface c {
    void a();

    void a(ConnectionErrorCode errorCode);
}
