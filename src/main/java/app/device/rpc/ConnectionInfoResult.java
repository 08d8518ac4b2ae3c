package app.device.rpc;

/** The reply of getConnectionInfo and getConnectionInfo2 (field 0). */
public class ConnectionInfoResult {
    public SearchResult success;
}
