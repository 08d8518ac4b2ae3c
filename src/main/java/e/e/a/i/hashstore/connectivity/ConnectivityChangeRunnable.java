package e.e.a.i.hashstore.connectivity;

import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;

import app.support.NetworkPrefs;

/**
 * Indicates the runnable that will be executed when there is a change to network connectivity.
 */
public class ConnectivityChangeRunnable implements Runnable {
    /**
     * Both fields are final, so one instance carries exactly one event.
     */
    public final NetworkStateChangeListener listener;
    public final NetworkPrefs event;

    /**
     * Creates the instance of runnable
     * @param listener Indicates the reference to listener in case of any changes to the network.
     * @param event Indicates the reference to the network connectivity event
     */
    public ConnectivityChangeRunnable(final NetworkStateChangeListener listener, final NetworkPrefs event) {
        this.listener = listener;
        this.event = event;
    }

    /**
     * Passes the network connectivity event to the listener.
     */
    @Override
    public void run() {
        // Passes the event captured at construction, not a fresh one read at run time.
        listener.onNetworkChanged(event);
    }
}
