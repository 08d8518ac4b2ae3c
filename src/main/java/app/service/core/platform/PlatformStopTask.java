/*
 * Stops the shared platform manager instance when run; the manager passed in is not kept.
 */
package app.service.core.platform;

import app.platform.PlatformManager;

public class PlatformStopTask implements Runnable {
    public PlatformStopTask(WhisperLinkManager manager) {
    }

    public void run() {
        PlatformManager.peekInstance().stop();
    }
}
