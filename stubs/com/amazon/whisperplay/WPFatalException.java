package com.amazon.whisperplay;

/**
 * Stand-in for the WhisperPlay SDK's WPFatalException (Amazon's SDK is not served): the error that a
 * LifecycleListener's onDestroy gets when the platform cannot start.
 */
public class WPFatalException extends Exception {
    public WPFatalException(String message) {
        super(message);
    }
}
