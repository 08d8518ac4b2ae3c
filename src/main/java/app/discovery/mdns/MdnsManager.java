/*
 * Advertises the local device over multicast DNS through a JmDNS instance and watches for peers of
 * one fixed service type. The manager owns a single JmdnsRegistration, which holds the JmDNS
 * handle, the peer listener, the multicast lock and the last advertised device and hash. The
 * constructor does not set jmdns, listener, snapshotProvider or multicastLock, so they must be
 * assigned before clearCache, the listener methods or resetService are called. resetService
 * unregisters everything, advances the version when the device or its hash changed, builds a TXT
 * property map and registers a new ServiceInfo. It then saves the local services snapshot.
 */
package app.discovery.mdns;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.device.rpc.ChannelInfo;
import app.device.rpc.Device;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.ServiceDescription;
import app.discovery.ChangeListener;
import app.discovery.DiscoveryStore;
import app.discovery.Explorer;
import app.discovery.mdns.util.MdnsUtil;
import app.platform.PlatformManager;
import app.calbedor.config.AuthDataStorage;
import app.platform.registrar.ServiceHost;
import app.support.AppLog;
import app.support.EncryptionUtil;
import app.util.AndroidUtils;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.DNSEntry;
import javax.jmdns.impl.DNSRecord;
import javax.jmdns.impl.JmDNSImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * MDNS service on Android
 */
public class MdnsManager {

    private static final String TAG = "JmdnsManager";

    public JmdnsRegistration registration;
    public boolean started;

    /**
     * The registration starts with a random service version, and started begins false.
     */
    public MdnsManager(Context context, Explorer config) {
        registration = new JmdnsRegistration(this, context, config);
        started = false;
    }

    public static final class JmdnsRegistration {

        /**
         * Starts at 0..999998 from nextRandomId and is then advanced by nextId, which wraps 999999
         * to 0. It becomes the last segment of the advertised service name.
         */
        public int serviceVersion;
        /**
         * Set together with lastSnapshot only after a registration succeeds. The next resetService
         * compares against both to decide whether to advance the version.
         */
        public String lastSnapshotId;
        public Device lastSnapshot;
        public JmDNS jmdns;
        public volatile String registeredServiceType; // NULL indicate no registered service listener
        public DescriptionBuilder descriptionStore;

        public DiscoveryStore snapshotProvider;
        public final Context context;
        public WifiManager.MulticastLock multicastLock;

        public JmdnsServiceListener listener;

        public final Explorer config;

        public ChangeListener deviceInfo;

        public final MdnsManager manager;

        public JmdnsRegistration(MdnsManager manager, Context context, Explorer config) {
            this.serviceVersion = MdnsUtil.nextRandomId();
            this.context = context;
            this.config = config;
            this.manager = manager;
        }

        /**
         * Resets the listener first, then removes every record held in the JmDNS cache.
         */
        public final void clearCache() {
            this.listener.reset();
            // drop every record currently held in the jmdns cache
            JmDNSImpl jmdnsImpl = (JmDNSImpl) this.jmdns;
            long now = System.currentTimeMillis();
            // Iterates over a copy, so removing entries from the cache does not change the
            // collection being walked.
            for (DNSEntry entry : new ArrayList<DNSEntry>(jmdnsImpl.getCache().allValues())) {
                // Each entry is handled in its own try, so a failing record (for example one that
                // is not a DNSRecord) is logged and the loop goes on to the rest.
                try {
                    DNSRecord record = (DNSRecord) entry;
                    // The record is passed to updateRecord as a removal before it is dropped from
                    // the cache itself.
                    jmdnsImpl.updateRecord(now, record, JmDNSImpl.Operation.Remove);
                    jmdnsImpl.getCache().removeDNSEntry(record);
                } catch (Exception ex) {
                    AppLog.error(TAG, jmdnsImpl.getName() + ".Error while reaping records from clean all cache: " + entry,
                            ex);
                    AppLog.error(TAG, jmdnsImpl.toString(), null);
                }
            }
        }

        /**
         * Removes any earlier listener first, so this.listener is registered at most once.
         * registeredServiceType is set only after the add succeeds; on failure the error is logged
         * and the field stays null.
         */
        public final void addServiceListener() {
            try {
                this.removeServiceListener();
                this.jmdns.addServiceListener("_amzn-wplay._tcp.local.", this.listener);
                this.registeredServiceType = "_amzn-wplay._tcp.local.";
            } catch (Exception e) {
                AppLog.error(TAG, "failed adding service listener", e);
            }
        }

        public final void removeServiceListener() {
            try {
                // A null type makes this a no-op, so repeated calls are harmless. The field is
                // cleared only after the remove succeeds.
                if (this.registeredServiceType != null) {
                    this.jmdns.removeServiceListener(this.registeredServiceType, this.listener);
                    this.registeredServiceType = null;
                }
            } catch (Exception e) {
                AppLog.error(TAG, "failed removing service listener", e);
            }
        }

        /**
         * Releases only a lock that is still held and then drops the reference. A lock that is not
         * held keeps its reference.
         */
        public final void releaseMulticastLock() {
            if (this.multicastLock != null && this.multicastLock.isHeld()) {
                this.multicastLock.release();
                this.multicastLock = null;
                AppLog.debug(TAG, "Multicast Lock released", null);
            }
        }


        /**
         * Re-announces the local device for the device manager description only. Other
         * descriptions are ignored.
         */
        public final void resetService(ServiceDescription description) {
            AppLog.info(TAG, "Creating or resetting service for Description: " + description, null);
            // Rejects null and any description whose sid differs from the device manager
            // description's sid.
            if (description == null || !AndroidUtils.getDeviceManagerDescription().sid.equals(description.sid)) {
                AppLog.warn(TAG, "Description not supported. Unable to create or reset service for Description: " + description, null);
                return;
            }
            try {
                // All services are unregistered before the new one is built. If that fails, the
                // method returns without registering or saving a snapshot.
                jmdns.unregisterAllServices();
            } catch (Exception e) {
                AppLog.error(TAG, "Failed unregistering service", e);
                return;
            }

            String currentSnapshot = snapshotProvider.getLocalHash();
            Device currentDevice = AndroidUtils.getLocalDevice(true);
            // The first call always counts as a change, because lastSnapshot is null. Otherwise a
            // change in either the device or the hash counts. Example: with serviceVersion 41 and
            // a new hash, the version becomes 42 and the service name ends in ":42".
            boolean snapShotChanged = !currentDevice.equals(lastSnapshot) || !AndroidUtils.isEqual(lastSnapshotId, currentSnapshot);
            AppLog.debug(TAG, String.format("Last updated snapshot: %s Current snapshot: %s Changed: %s", lastSnapshotId, currentSnapshot,
                    snapShotChanged), null);

            if (snapShotChanged) {
                serviceVersion = MdnsUtil.nextId(serviceVersion);
            }

            // Without an inet route nothing is registered, but the local services snapshot is
            // still saved below.
            if (currentDevice.routes.containsKey("inet")) {

                // The advertised port is the inet route's unsecure port; its secure port goes into
                // the sp property.
                int port = currentDevice.routes.get("inet").unsecurePort;
                // Produces sid:uuid:hash:version, or null if any part is empty or the version is
                // outside 0..999999.
                String serviceName = MdnsUtil.compileServiceName(description.sid, currentDevice.uuid, currentSnapshot, serviceVersion);
                ChannelInfo inet = currentDevice.routes.get("inet");
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("tr", "tcp");
                properties.put("dpv", String.valueOf(1));
                properties.put("n", currentDevice.friendlyName);
                properties.put("u", currentDevice.uuid);
                properties.put("t", String.valueOf(currentDevice.deviceType));
                properties.put("at", currentDevice.accountHint);
                properties.put("c", AndroidUtils.getDeviceExtra(currentDevice, "category"));
                properties.put("fy", currentDevice.friendlyName);
                properties.put("pv", Integer.toString(currentDevice.protocolVersion));
                String adapterName = AndroidUtils.getDeviceExtra(currentDevice, "dev.amazon.device.type");
                if (adapterName != null) {
                    properties.put("ad", adapterName);
                }
                properties.put("mv", String.valueOf(description.minSupportedVersion));
                properties.put("a", String.valueOf(description.accessLevel));
                properties.put("v", String.valueOf(description.version));
                properties.put("s", String.valueOf(description.security));
                properties.put("f", String.valueOf(description.flags));
                properties.put("sn", description.friendlyName);
                if (inet != null) {
                    properties.put("sp", String.valueOf(inet.securePort));
                    AppLog.info("AndroidMdnsUtil", "Secure port compiled from device :" + inet.securePort, null);
                }

                // Drops every entry whose value AndroidUtils.isEmpty reports as empty, so missing
                // optional fields are not advertised with blank values.
                for (Iterator<Map.Entry<String, String>> entryIterator = properties.entrySet().iterator(); entryIterator.hasNext(); ) {
                    Map.Entry<String, String> entry = entryIterator.next();
                    if (AndroidUtils.isEmpty(entry.getValue())) {
                        entryIterator.remove();
                    }
                }

                // When a ServiceHost is available and its settings code is non-empty, the host
                // field is the code's hash cut to at most 12 characters. Otherwise it stays null.
                final PlatformManager platform = PlatformManager.peekInstance();
                String hostField = null;
                if (platform.isAvailable(ServiceHost.class)) {
                    final String hostName = ((AuthDataStorage) platform
                            .getInterface(ServiceHost.class).getSettings()).code;
                    if (!AndroidUtils.isEmpty(hostName)) {
                        hostField = EncryptionUtil.hashString(hostName);
                        // Math.min keeps substring valid when the hash is shorter than 12
                        // characters.
                        hostField = hostField.substring(0, Math.min(hostField.length(), 12));
                    }
                }

                // Uses weight 0, priority 0 and a non-persistent flag, with the filtered
                // properties as TXT data.
                ServiceInfo info = ServiceInfo.create("_amzn-wplay._tcp.local.", serviceName, hostField, port, 0, 0, false, properties);
                try {
                    // The snapshot is recorded only on success, so after a failed registration the
                    // next reset still sees a change and advances the version again.
                    jmdns.registerService(info);
                    lastSnapshotId = currentSnapshot;
                    lastSnapshot = currentDevice;
                    AppLog.debug(TAG, "Successfully registered. Service Name: " + info.getName(), null);
                } catch (IOException e) {
                    AppLog.error(TAG, "Failed to register service", e);
                }
            } else {
                AppLog.warn(TAG, "skipping registerService as local device does not contain inet route", null);
            }
            // Reached after both the inet and the non-inet paths; the early returns above skip it.
            Device localDevice = AndroidUtils.getLocalDevice(false);
            List<ServiceDescription> localServices = snapshotProvider.getLocalServices();
            DiscoveryStore.saveSnapshot(localDevice.uuid, localServices);
        }

    }
}
