/*
 * Shuts down mDNS discovery and undoes StartTask. It unregisters the published services, closes
 * JmDNS, releases the multicast lock and updates the explorer. It then clears the cache, detaches
 * the shared references and marks the manager stopped.
 */
package app.discovery.mdns;

import app.util.AndroidUtils;
import app.support.AppLog;

import java.io.IOException;

public class StopTask implements java.lang.Runnable {
    public final MdnsManager jmdnsManager;

    public StopTask(MdnsManager jmdnsManager) {
        this.jmdnsManager = jmdnsManager;
    }

    @Override
    public void run(){
        if (jmdnsManager.started == false) {
            AppLog.i("JmdnsManager", "Ignoring stop, already stopped.", null);
            return;
        }

        jmdnsManager.registration.lastSnapshot = null;
        jmdnsManager.registration.lastSnapshotId = null;

        try {
            // A failed unregister is only logged, so JmDNS is still closed.
            jmdnsManager.registration.jmdns.unregisterAllServices();
        } catch (Exception ex) {
            AppLog.e("JmdnsManager", "failed unregistering service", ex);
        }

        try {
            AppLog.i("JmdnsManager", "Stopping JMDNS", null);
            jmdnsManager.registration.jmdns.close();
        } catch (IOException e) {
            AppLog.e("JmdnsManager", "Failed to stop JMDNS", e);
            AppLog.recordMetric(null, "JMDNS_STOP_FAILURE", AppLog.LogSink.MetricType.COUNTER, 1D);
        } finally {
            // The lock is released in finally, whether close succeeds or fails.
            jmdnsManager.registration.releaseMulticastLock();
        }

        // updateExplorer reads deviceInfo and descriptionStore, so it must run before those fields
        // are set to null below.
        AndroidUtils.updateExplorer(jmdnsManager.registration.config,
                jmdnsManager.registration.deviceInfo,
                jmdnsManager.registration.descriptionStore);

        jmdnsManager.registration.clearCache();

        jmdnsManager.registration.jmdns = null;
        jmdnsManager.registration.deviceInfo = null;
        jmdnsManager.registration.snapshotProvider = null;
        jmdnsManager.registration.descriptionStore = null;

        // The listener is shut down but kept, so the next StartTask reuses it.
        jmdnsManager.registration.listener.shutdown();
        jmdnsManager.started = false;
    }

}
