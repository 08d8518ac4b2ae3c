/*
 * Shuts down the registration's service listener once the manager has started; a call made before
 * the start is logged as out of order and ignored.
 */
package app.discovery.mdns;

import app.support.AppLog;

public class ClearCacheTask implements java.lang.Runnable {
    public final MdnsManager jmdnsManager;

    public ClearCacheTask(MdnsManager jmdnsManager) {
        this.jmdnsManager = jmdnsManager;
    }

    @Override
    public void run(){
        if (jmdnsManager.started == false) {
            AppLog.e("JmdnsManager", "Out of Order clearCacheForDiscoveryManager2 call. This should not happen", null);
            return;
        }

        jmdnsManager.registration.listener.shutdown();
    }

}
