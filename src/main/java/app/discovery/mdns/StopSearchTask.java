/*
 * Stops the running mDNS search and reports that it stopped: registrar listeners for
 * ConnectivityEvent receive a SearchStoppedNotifier built from the registrar and the
 * registration's explorer. Before a start, the call is only logged.
 */
package app.discovery.mdns;

import app.device.rpc.ConnectivityEvent;
import app.discovery.ChangeListener;
import app.discovery.DiscoveryManager;
import app.discovery.Explorer;
import app.discovery.RegistrarService;
import app.discovery.SearchStoppedNotifier;
import app.support.AppLog;

public class StopSearchTask implements java.lang.Runnable {
    public final MdnsManager jmdnsManager;

    public StopSearchTask(MdnsManager jmdnsManager) {
        this.jmdnsManager = jmdnsManager;
    }

    @Override
    public void run(){
        if (jmdnsManager.started == false) {
            AppLog.e("JmdnsManager", "Out of Order stopSearch call. This should not happen", null);
            return;
        }

        // Removes the listener, then tells registrar
        // listeners the search stopped. deviceInfo must be a DiscoveryManager.
        jmdnsManager.registration.removeServiceListener();
        ChangeListener deviceInfo = jmdnsManager.registration.deviceInfo;
        Explorer config = jmdnsManager.registration.config;
        // The discovery manager comes from StartTask, and StopTask clears it, so this line is
        // reached only between a start and a stop.
        RegistrarService registrarService = ((DiscoveryManager) deviceInfo).core;
        registrarService.notifyListeners(ConnectivityEvent.class, new SearchStoppedNotifier(registrarService, config));
    }

}
