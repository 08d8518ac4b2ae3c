/*
 * Starts the mDNS search by adding the registration's service listener; before the manager has
 * started, the call is only logged and ignored.
 */
package app.discovery.mdns;

import app.support.AppLog;

public class SearchTask implements java.lang.Runnable {
    public final MdnsManager jmdnsManager;

    public SearchTask(MdnsManager jmdnsManager) {
        this.jmdnsManager = jmdnsManager;
    }

    @Override
    public void run(){
        if (jmdnsManager.started == false) {
            AppLog.e("JmdnsManager", "Out of Order search call. This should not happen", null);
            return;
        }

        jmdnsManager.registration.addServiceListener();
    }

}
