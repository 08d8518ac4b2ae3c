package wifi.core.error.disconnection;

/**
 * Stand-in for the error code of the WifiUtils library (not served here): why leaving a Wi-Fi network failed.
 * The app only stores it in WifiConnectModel; no value of it is named in the code.
 */
public enum DisconnectionErrorCode {
}
