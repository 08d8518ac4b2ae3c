package wifi.core.error.connection;

/**
 * Stand-in for the error code of the WifiUtils library (not served here): why joining a Wi-Fi network failed.
 * The app reads ordinal 1 (a timeout: offer the manual join) and 3 (Android 10 dropped the connection).
 */
public enum ConnectionErrorCode {
    COULD_NOT_ENABLE_WIFI,
    TIMEOUT_OCCURRED,
    COULD_NOT_CONNECT,
    ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION
}
