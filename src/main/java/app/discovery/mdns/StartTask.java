/*
 * Starts mDNS discovery once. It wires the discovery manager, its store and the description
 * builder into the shared registration, and creates the service listener only if none remains from
 * an earlier run. It then takes a Wi-Fi multicast lock, binds a JmDNSImpl to the local IP address,
 * begins searching and publishes this device's DeviceManager description. The started flag is set
 * from the outcome, so the other tasks act only after a successful start.
 */
package app.discovery.mdns;

import android.net.wifi.WifiManager;

import app.util.AndroidUtils;
import app.device.rpc.DescriptionBuilder;
import app.discovery.ChangeListener;
import app.discovery.DiscoveryManager;
import app.discovery.DiscoveryStore;
import javax.jmdns.impl.JmDNSImpl;
import app.device.info.DeviceUtil;
import app.support.AppLog;

import java.io.IOException;
import java.net.InetAddress;

public class StartTask implements java.lang.Runnable {
    public final MdnsManager jmdnsManager;

    public final ChangeListener manager;

    public final DescriptionBuilder config;

    public StartTask(MdnsManager jmdnsManager, ChangeListener manager, DescriptionBuilder config) {
        this.jmdnsManager = jmdnsManager;
        this.manager = manager;
        this.config = config;
    }

    @Override
    public void run(){
        if (jmdnsManager.started == true) {
            AppLog.i("JmdnsManager", "Ignoring start, already started.", null);
            return;
        }

        MdnsManager.JmdnsRegistration registration = jmdnsManager.registration;
        // The manager must be a DiscoveryManager for its store to be read through this cast.
        DiscoveryStore discoveryStore = ((DiscoveryManager) this.manager).store;
        registration.deviceInfo = this.manager;
        registration.snapshotProvider = discoveryStore;
        registration.descriptionStore = this.config;
        AppLog.i("JmdnsManager", "Starting JMDNS", null);
        // An existing listener is reused, because StopTask shuts it down but leaves it in place.
        if (registration.listener == null) {
            AppLog.i("JmdnsManager", "Fresh start, creating JmdnsServiceListener", null);
            registration.listener = new JmdnsServiceListener(registration.config, registration.manager,
                    registration.deviceInfo);
        }

        boolean result;
        try {
            WifiManager.MulticastLock multicastLock = registration.multicastLock;
            // A new lock is created and acquired only when none is held, so a restart while the
            // lock is still held does not acquire a second one.
            if (multicastLock == null || !multicastLock.isHeld()) {
                (registration.multicastLock = ((WifiManager) registration.context.getSystemService("wifi"))
                        .createMulticastLock("WP JMDNS Explorer")).acquire();
                AppLog.d("JmdnsManager", "Multicast Lock acquired", null);
            }
            InetAddress address = InetAddress.getByName(DeviceUtil.getLocalIpAddress());
            registration.jmdns = new JmDNSImpl(address, null);
            registration.addServiceListener();
            registration.resetService(AndroidUtils.getDeviceManagerDescription());
            result = true;
        } catch (IOException e) {
            AppLog.e("JmdnsManager", "Failed to initialize JMDNS", e);
            registration.releaseMulticastLock();
            AppLog.recordMetric(null, "JMDNS_START_FAILURE", AppLog.LogSink.MetricType.COUNTER, 1D);
            result = false;
        }
        jmdnsManager.started = result;
    }

}
