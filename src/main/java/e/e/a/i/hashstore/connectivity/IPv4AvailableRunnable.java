package e.e.a.i.hashstore.connectivity;

import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;

import app.support.AppLog;
import app.support.NetworkPrefs;

/**
 * Indicates the runnable that is available when an IPv4 network address is available.
 */
public class IPv4AvailableRunnable implements Runnable {
    public final NetworkStateChangeListener listener;

    /**
     * Creates the instance of runnable
     * @param listener Indicates the reference to the listener.
     */
    public IPv4AvailableRunnable(final NetworkStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Creates a network preferences event and posts the connectivity change to the listener's handler.
     */
    @Override
    public void run() {
        final String message =
                "IPv4 address availability confirmed - posting connectivity change";
        AppLog.info("NetworkStateChangeListener", message, null);
        NetworkStateChangeListener listener = this.listener;
        // Builds a new NetworkPrefs from listener.networkState on every run.
        NetworkPrefs prefs = new NetworkPrefs(listener.networkState);
        // The change is posted through listener.handler rather than delivered here.
        // ConnectivityChangeRunnable does the delivery when the posted work runs.
        listener.handler.post(new ConnectivityChangeRunnable(listener, prefs));
    }
}
