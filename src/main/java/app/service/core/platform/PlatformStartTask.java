package app.service.core.platform;

import app.platform.HostContext;
import app.platform.PlatformManager;

import app.support.AppLog;

/**
 * Starts the platform manager, creating it first if none exists, and tries up to three times.
 */
public class PlatformStartTask implements Runnable {
    public final WhisperLinkManager manager;
    public final HostContext connection;

    public PlatformStartTask(WhisperLinkManager manager, HostContext hostContext) {
        this.manager = manager;
        connection = hostContext;
    }

    public void run() {
        AppLog.context();
        WhisperLinkManager manager = this.manager;
        HostContext connection = this.connection;
        if (manager == null) {
            // throw null raises a NullPointerException when no manager was given.
            throw null;
        }
        if (PlatformManager.peekInstance() == null) {
            PlatformManager.create(connection);
        }
        // Retries come straight after one another. A success sets RUNNING and sends event 1
        // (connected), unless the state was set to STOPPED in the meantime. Only the third
        // failure sets STOPPED and sends event 3 with argument 1.
        // Earlier failures are only logged.
        for (int count = 1; count <= 3; ++count) {
            try {
                PlatformManager.peekInstance().start();
                // State is written under the manager's lock, the same lock bindSdk and unbindSdk
                // use.
                synchronized (this.manager.lock) {
                    if (this.manager.state != WhisperLinkManager.PlatformState.STOPPED) {
                        this.manager.state = WhisperLinkManager.PlatformState.RUNNING;
                        this.manager.notifyListeners(1, 0);
                    }
                    return;
                }
            } catch (Exception exception) {
                AppLog.error("WhisperLinkPlatform", "Could not start Platform Manager on retry: " + count, exception);
                if (count >= 3) {
                    synchronized (this.manager.lock) {
                        this.manager.state = WhisperLinkManager.PlatformState.STOPPED;
                        this.manager.notifyListeners(3, 1);
                    }
                }
            }
        }

    }
}
