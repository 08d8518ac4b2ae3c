package com.amazon.android.service.hdmi;

/**
 * Stand-in for the Fire TV's HDMI-CEC system service ("AmazonHdmiService"), a device service that is
 * not served: no Android host here offers it, so getSystemService finds none and the caller logs that
 * the TV could not be turned on. Only the member that fling/proxy/PlayerProxy calls.
 */
public class AmazonHdmiServiceManager {
    /** Asks the TV on the HDMI bus to turn on (a device: nothing to drive here). */
    public void turnTvOn() {
    }
}
