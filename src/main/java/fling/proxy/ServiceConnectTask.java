package fling.proxy;

import android.util.Log;

/**
 * Starts the holder's shared server in the background, logging any exception rather than letting
 * it propagate.
 */
public final class ServiceConnectTask implements Runnable {

    @Override
    public void run() {
        try {
            FlingServiceHolder.service.start();
        } catch (Exception e) {
            Log.e("WPReceiverAdaptor", "Exception: ", e);
        }
    }
}
