/*
 * Republishes this device's discovery record with the given service description through the
 * registration's resetService, but only after the manager has started; a call made before that is
 * logged as out of order and ignored.
 */
package app.discovery.mdns;

import app.device.rpc.ServiceDescription;
import app.support.AppLog;

public class AddDiscoveryRecordTask implements java.lang.Runnable {
    public final MdnsManager jmdnsManager;

    public final ServiceDescription description;

    public AddDiscoveryRecordTask(MdnsManager jmdnsManager, ServiceDescription description) {
        this.jmdnsManager = jmdnsManager;
        this.description = description;
    }

    @Override
    public void run(){
        if (jmdnsManager.started == false){
            AppLog.e("JmdnsManager", "Out of Order addDiscoveryRecord call. This should not happen", null);
            return;
        }
        jmdnsManager.registration.resetService(description);
    }

}
