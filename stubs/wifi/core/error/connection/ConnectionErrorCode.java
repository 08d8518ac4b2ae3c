package wifi.core.error.connection;

/**
 * Stand-in for the error code of the WifiUtils library (not served here): why joining a Wi-Fi network failed.
 * The app only stores it in WifiConnectModel; no value of it is named in the code.
 */
public enum ConnectionErrorCode {
}
