package com.amazon.whisperplay;

/**
 * Stand-in for the WhisperPlay SDK's public LifecycleListener (Amazon's SDK is not served): what an
 * app registers with the LifecycleManager to hear that the platform is created, ready, not ready or
 * destroyed. Only the members that app/platform/CalbeDorLifecycleManager calls.
 */
public interface LifecycleListener {
    void onCreate();

    void onReady();

    void onNotReady();

    void onDestroy(Exception error);
}
