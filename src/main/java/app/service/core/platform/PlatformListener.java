/*
 * Receives platform events: connected, disconnected, state codes and error codes.
 */
package app.service.core.platform;

public interface PlatformListener {
    void onStateChanged(int state);

    void onError(int errorCode);

    void onDisconnected();

    void onConnected();
}
