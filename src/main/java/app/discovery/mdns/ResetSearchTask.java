/*
 * Restarts the mDNS search when the account hint of the given device differs from the one in the
 * registration's last snapshot. It does nothing when the hints match, and only logs when the
 * manager has not started.
 */
package app.discovery.mdns;

import app.util.AndroidUtils;
import app.device.rpc.Device;
import app.support.AppLog;

public class ResetSearchTask implements java.lang.Runnable {
    public final MdnsManager jmdnsManager;

    public final Device device;

    public ResetSearchTask(MdnsManager jmdnsManager, Device device) {
        this.jmdnsManager = jmdnsManager;
        this.device = device;
    }

    @Override
    public void run(){
        if (jmdnsManager.started == false) {
            AppLog.e("JmdnsManager", "Out of Order resetSearch call. This should not happen", null);
            return;
        }

        if (!AndroidUtils.equal(jmdnsManager.registration.lastSnapshot.accountHint,
                device.accountHint)) {
            AppLog.d("JmdnsManager", "resetSearch(): account hint was=" +
                    jmdnsManager.registration.lastSnapshot.accountHint + " now=" + device.accountHint + " last search=" +
                    jmdnsManager.registration.registeredServiceType, null);
            // Adding the service listener again restarts the search under the new hint.
            jmdnsManager.registration.addServiceListener();
        }
    }

}
