package fling.proxy;

/**
 * Stops the holder's shared server, then clears the static reference.
 */
public final class ServiceStopTask implements Runnable {

    @Override
    public void run() {
        FlingServiceHolder.service.stopDefault();
        FlingServiceHolder.service = null;
    }
}
