package app.common.trace;

/** A trace log that a host may register with the service lookup; the player marks slow steps (inflating its controls) in it. */
public interface Service2 {
    void logInfo(String message, boolean upload);
}
