package e.q.b;

/**
 * Stand-in for WifiUtils' Android 10 connect state (the WifiUtils library, a device library, is not served):
 * the states of the system's network-request window, in the order the app reads their ordinals
 * (0 window shown, 1 confirmed, 2 cancelled).
 */
public enum c {
    START_CONNECT_ANDROID_Q,
    AVAILABLE_ANDROID_Q,
    UNAVAILABLE_ANDROID_Q,
    LOST_ANDROID_Q
}
