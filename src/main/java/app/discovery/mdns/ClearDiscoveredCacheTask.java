/*
 * Clears the registration's cache once the manager has started; a call made before the start is
 * logged as out of order and skipped.
 */
package app.discovery.mdns;

import app.support.AppLog;

public class ClearDiscoveredCacheTask implements java.lang.Runnable {
    public final MdnsManager jmdnsManager;

    public ClearDiscoveredCacheTask(MdnsManager jmdnsManager) {
        this.jmdnsManager = jmdnsManager;
    }

    @Override
    public void run(){
        if (jmdnsManager.started == false) {
            AppLog.e("JmdnsManager", "Out of Order clearDiscoveredCache call. This should not happen", null);
            return;
        }

        jmdnsManager.registration.clearCache();
    }

}
