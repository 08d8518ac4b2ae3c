package wifi.core.error.disconnection;

/**
 * Stand-in for the error code of the WifiUtils library (not served here): why leaving a Wi-Fi network failed.
 */
public enum DisconnectionErrorCode {
    COULD_NOT_DISCONNECT
}
