/*
 * Turns mDNS announcements into discovered devices in two stages that share a registry of records
 * parsed from service names. processServiceAdded compares each announced name with the stored
 * record and marks it NEED_CONNECT, where services are fetched from the device itself, or
 * NEED_RESOLVE, where they are looked up by hash. It can instead return an already visible device.
 * resolveService then takes the resolved JmDNS event and builds a Device and a ServiceDescription
 * from its address and TXT entries. It needs a record stored for the same service name, fetches
 * services according to that record's state and passes new or changed results to the discovery
 * manager's merger.
 */
package app.discovery.mdns;

import android.database.Cursor;

import app.util.AndroidUtils;
import app.device.rpc.Device;
import app.device.rpc.DeviceServices;
import app.device.rpc.DeviceType;
import app.device.rpc.EncryptionMode;
import app.device.rpc.ChannelInfo;
import app.device.rpc.ServiceDescription;
import app.device.rpc.ServiceFeatures;
import app.device.rpc.Visibility;
import app.discovery.ChangeListener;
import app.discovery.DiscoveryManager;
import app.discovery.DiscoveryStore;
import app.discovery.Explorer;
import app.discovery.ServiceMerger;
import app.discovery.mdns.MdnsRecord.RecordState;
import app.discovery.mdns.util.MdnsUtil;
import e.e.a.i.hashstore.HashServicesHelper;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import app.platform.PlatformHandle;
import app.platform.PlatformManager;
import app.platform.registrar.ServiceProviderInfo;
import app.platform.registrar.PlatformCoreManager;
import app.support.AppLog;
import util.text.StringFormatter;

import org.apache.http.conn.util.InetAddressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JmdnsServiceManager {

    private static final String TAG = "JmdnsServiceManager";

    /**
     * Holds the last services result for each device UUID. resolveService merges only when an
     * entry is new or its device or service list has changed, so clearing this map makes the next
     * resolve of every device merge again.
     */
    public Map<String, DeviceServices> devices = new HashMap<String, DeviceServices>();

    public Explorer context;

    public MdnsManager jmdnsManager;

    public ChangeListener manager;

    public DiscoveryStore discoveryStore;

    /**
     * Holds records parsed from announced service names. processServiceAdded adds or replaces
     * them, and resolveService reads their state and hash.
     */
    public RecordRegistry recordStore;

    /**
     * The manager must be a DiscoveryManager, because its store is read through a cast here and
     * its merger later; any other ChangeListener fails with ClassCastException.
     */
    public JmdnsServiceManager(Explorer context, MdnsManager jmdnsManager, ChangeListener manager) {
        this.context = context;
        this.jmdnsManager = jmdnsManager;
        this.manager = manager;
        this.discoveryStore = ((DiscoveryManager)manager).store;

        recordStore = new RecordRegistry();
    }

    /**
     * Works in three steps: build a Device from the first resolved address and the TXT entries,
     * build a DeviceManager ServiceDescription from the same entries, then fetch services and
     * merge. The last step runs only if both objects exist and a record is stored for the name. A
     * failed check leaves its object null and logs the reason, so the whole event is dropped.
     */
    public void resolveService(ServiceEvent jmdnsServiceEvent) {

        AppLog.logEvent(TAG, "JmDNSResolveService", "Perf Logging", AppLog.LogSink.SpanBoundary.END);

        String serviceName = jmdnsServiceEvent.getName();
        ServiceInfo newInfo = jmdnsServiceEvent.getInfo();

        Device device = null;
        ServiceDescription description = null;

        // MdnsUtil pairs the resolved info with the stored record, which may be null; that record
        // supplies the UUID and service id when the TXT record lacks them.
        MdnsUtil util = new MdnsUtil(
                newInfo,
                recordStore.get(serviceName));

        Map<String, String> txtRecord = util.properties;
        MdnsRecord record = util.registration;

        // build the device from the first resolved address and the TXT record
        if (util.serviceInfo.getInetAddresses() != null && util.serviceInfo.getInetAddresses().length != 0) {
            String ipv4Address = util.serviceInfo.getInetAddresses()[0].getHostAddress();
            String ipv6Address;
            if (ipv4Address != null) {
                if (InetAddressUtils.isIPv4Address(ipv4Address)) {
                    ipv6Address = null;
                } else if (InetAddressUtils.isIPv6Address(ipv4Address)) {
                    ipv6Address = ipv4Address;
                    ipv4Address = null;
                } else {
                    ipv4Address = null;
                    ipv6Address = null;
                }
            } else {
                ipv6Address = null;
            }

            ChannelInfo route;
            if (AndroidUtils.isEmpty(ipv4Address) && AndroidUtils.isEmpty(ipv6Address) && AndroidUtils.isEmpty((String) null)) {
                route = null;
            } else {
                route = new ChannelInfo();
                route.uri = null;
                route.ipv4 = ipv4Address;
                route.ipv6 = ipv6Address;
            }
            if (route != null) {
                // The resolved port becomes the unsecure port; the secure port comes from the TXT
                // entry "sp" below.
                route.setUnsecurePort(util.serviceInfo.getPort());
            }

            createDevice: {
                // A TXT record with no discovery version yields no device.
                if (MdnsUtil.getDpvVersion(txtRecord) == -1) {
                    AppLog.e("AndroidMdnsUtil", "no discovery version found, return", null);
                    break createDevice;
                }
                device = new Device();
                // The UUID comes from TXT "u" and falls back to the one parsed from the stored
                // record; without either, the device is dropped.
                String uuid = txtRecord.get("u");
                if (AndroidUtils.isEmpty(uuid)) {
                    if (record == null) {
                        AppLog.e("AndroidMdnsUtil", "Unable to create UUID for Device from TXT record.", null);
                        device = null;
                        break createDevice;
                    }
                    String recordUuid = record.getUuid();
                    if (AndroidUtils.isEmpty(recordUuid)) {
                        AppLog.e("AndroidMdnsUtil", "Unable to create UUID for Device from Avahi service name.", null);
                        device = null;
                        break createDevice;
                    }
                    device.uuid = recordUuid;
                } else {
                    device.uuid = uuid;
                }

                String deviceUuid = device.uuid;
                // An announcement carrying this device's own ID is dropped, so the local device
                // does not appear as a remote one.
                if (!AndroidUtils.isEmpty(deviceUuid) && deviceUuid.equals(AndroidUtils.getLocalDeviceId())) {
                    AppLog.e("AndroidMdnsUtil", "Unable to populate device with the same UUID as local device", null);
                    device = null;
                    break createDevice;
                }

                String friendlyName = txtRecord.get("n");
                if (AndroidUtils.isEmpty(friendlyName)) {
                    // Without an "n" entry, the UUID doubles as the friendly name.
                    device.friendlyName = device.uuid;
                } else {
                    device.friendlyName = friendlyName;
                }
                device.setDeviceType(MdnsUtil.parseIntOrDefault(txtRecord.get("t"), DeviceType.UNKNOWN.value));
                device.accountHint = txtRecord.get("at");
                AndroidUtils.putDeviceExtra(device, "category", txtRecord.get("c"));
                AndroidUtils.putDeviceExtra(device, "family", txtRecord.get("fy"));
                if (txtRecord.containsKey("pv")) {
                    device.setProtocolVersion(MdnsUtil.parseIntOrDefault(txtRecord.get("pv"), 0));
                }
                if (route != null) {
                    // A missing or unparsable "sp" gives -1 and drops the device. Only a positive
                    // secure port that differs from the route's current one is set, and the route
                    // is then stored under "inet"; for example sp=4343 passes this check.
                    int securePort = MdnsUtil.parseIntOrDefault(txtRecord.get("sp"), -1);
                    if (securePort > 0 && securePort != route.securePort) {
                        route.setSecurePort(securePort);
                        device.putToRoutes("inet", route);
                        AndroidUtils.putDeviceExtra(device, "dev.amazon.device.type", txtRecord.get("ad"));
                    } else {
                        AppLog.e("AndroidMdnsUtil", "Unable to find secure port for Device: " + device.uuid, null);
                        device = null;
                    }
                } else {
                    AppLog.e("AndroidMdnsUtil", "Unable to create route for Device: " + device.uuid, null);
                    device = null;
                }
            }
        } else {
            // With no resolved address the device stays null, so the description below is still
            // built but the event ends as a failure.
            AppLog.d("AndroidMdnsUtil", "No ipv4 address", null);
        }

        // build the DeviceManager description from the TXT record
        createDescription: {
            if (MdnsUtil.getDpvVersion(txtRecord) == -1) {
                AppLog.e("AndroidMdnsUtil", "no discovery version found, return", null);
                break createDescription;
            }
            description = new ServiceDescription();
            // The service id comes from TXT "i" and falls back to the stored record's id; without
            // either, the description is dropped.
            String sid = txtRecord.get("i");
            if (AndroidUtils.isEmpty(sid)) {
                if (record == null) {
                    AppLog.e("AndroidMdnsUtil", "Unable to get sid for Description.", null);
                    description = null;
                    break createDescription;
                }
                String recordSid = record.serviceId;
                if (AndroidUtils.isEmpty(recordSid)) {
                    AppLog.e("AndroidMdnsUtil", "Unable to get sid for Description", null);
                    description = null;
                    break createDescription;
                }
                description.sid = recordSid;
            } else {
                description.sid = sid;
            }

            // Only the DeviceManager service id is accepted; any other service announced this way
            // is ignored.
            if (!"amzn.dmgr".equals(description.sid)) {
                AppLog.i("AndroidMdnsUtil", "Rejecting Description, expected only DeviceManager service", null);
                description = null;
                break createDescription;
            }
            // Access level defaults to ALL when "a" is missing; local and hidden
            // levels are rejected.
            description.setAccessLevel(MdnsUtil.parseIntOrDefault(txtRecord.get("a"), Visibility.ALL.value));
            if (AndroidUtils.isAnyOf(description.accessLevel,
                    new Visibility[]{Visibility.LOCAL, Visibility.HIDDEN})) {
                AppLog.e("AndroidMdnsUtil", "Rejecting DeviceManager description, needs to be publicly accessible.", null);
                description = null;
                break createDescription;
            }
            description.setVersion((short) MdnsUtil.parseIntOrDefault(txtRecord.get("v"), 0));
            // The version from "v" must be at least 2. A missing entry parses to 0 and is
            // rejected, and so is v=1.
            if (description.version < 2) {
                AppLog.e("AndroidMdnsUtil", "Other DeviceManager version is too low to use this version of DeviceManager",
                        null);
                description = null;
                break createDescription;
            }
            description.setSecurity(MdnsUtil.parseIntOrDefault(txtRecord.get("s"), EncryptionMode.noEncryption.value));
            description.flags = MdnsUtil.parseIntOrDefault(txtRecord.get("f"), ServiceFeatures.NONE.value);
            description.isSet[2] = true;
            short minVersion = description.minSupportedVersion = (short) MdnsUtil.parseIntOrDefault(txtRecord.get("mv"), 0);
            description.isSet[4] = true;
            // The minimum version from "mv" must be at most 2. For example mv=3 rejects the
            // description, while a missing "mv" parses to 0 and passes.
            if (minVersion <= 2) {
                description.friendlyName = txtRecord.get("sn");
            } else {
                AppLog.e("AndroidMdnsUtil", "Other DeviceManager requires higher version, ignoring service", null);
                description = null;
            }
        }

        if ((device != null) && (description != null)) {
            // The record is looked up again by name; without it the resolve is abandoned even
            // though both objects were built.
            MdnsRecord r = recordStore.get(serviceName);
            if (r == null) {
                AppLog.w(TAG, "Cannot find the record. Service Name: " + serviceName, null);
                return;
            }

            DeviceServices ds = null;
            // NEED_CONNECT asks the device directly for its services. Any other state tries the
            // stored hash first and falls back to a direct exchange when the hash yields nothing.
            if (r.state == RecordState.NEED_CONNECT) {
                AppLog.i(TAG, "Device info only or hash unknown, exchange services", null);
                ds = AndroidUtils.exchangeServices(device, manager, "inet", context, discoveryStore);

            } else {
                AppLog.i(TAG, "Services found with known hash", null);
                ds = AndroidUtils.exchangeServicesWithHash(device, r.getHash(), discoveryStore, manager, context, true);

                if (ds == null) {
                    // fall back to exchanging services with the device
                    ds = AndroidUtils.exchangeServices(device, manager, "inet", context, discoveryStore);
                }
            }

            if (ds != null) {
                r.setCompleted(true);
                // Services are sorted before being stored, so the comparison with the previous
                // entry, which was sorted the same way, does not depend on the order the services
                // arrived in.
                DiscoveryStore.sortServices(ds.services);
                DeviceServices old = devices.put(ds.device.uuid, ds);

                // Only a first result, or a changed device or service list, is passed to the
                // merger, as a one-element list.
                if ((old == null) || !old.device.equals(ds.device) || !old.services.equals(ds.services)) {
                    ServiceMerger serviceMerger = ((DiscoveryManager) manager).merger;
                    ArrayList<DeviceServices> mergeList = new ArrayList<DeviceServices>();
                    mergeList.add(ds);
                    serviceMerger.mergeServices(context, mergeList);
                }
            }
            // The record is marked COMPLETED even when no services were obtained, while
            // setCompleted(true) above runs only when services were obtained.
            r.state = RecordState.COMPLETED;
            AppLog.logEvent(TAG, "End2EndDiscovery_" + this.context.getId(), "Perf Logging",
                    AppLog.LogSink.SpanBoundary.END);
        } else {
            AppLog.e(TAG, "Failed to populate device or description", null);
        }
    }

    /**
     * Drops every stored record, so each later announcement is treated as unknown and needs a
     * connection.
     */
    public synchronized void clearRecords(){
        recordStore.clear();
    }


    /**
     * Compares an announced service name with the stored record and sets the new record's state
     * for the later resolve. It returns the known device only when the stored record is complete
     * with the same hash and sequence and the store still shows that device as visible; otherwise
     * it returns null. A name that cannot be parsed throws IllegalArgumentException.
     */
    public final Device processServiceAdded(final String serviceName) {
        String LOG_ID = StringFormatter.concat("processServiceAdded ", serviceName);

        MdnsRecord existingRecord = null;

        MdnsRecord newRecord = MdnsRecord.parse(serviceName);
        if (newRecord == null) {
            throw new IllegalArgumentException(String.format("Could not create a mdns record. Service Name: %s", serviceName));
        }

        existingRecord = recordStore.findRecord(newRecord);

        if (existingRecord != null) {

            final boolean is_complete = existingRecord.isCompleted();
            final boolean same_hash = existingRecord.getHash().equals(newRecord.getHash());
            final boolean same_sequence = newRecord.getSequence() == existingRecord.getSequence();
            final String hash = newRecord.getHash();

            // look up whether services for this hash are stored locally
            boolean known_hash;
            // known_hash is true only when the platform's hashservices table holds a non-empty row
            // for this hash. A missing platform manager, a missing provider or a failed query all
            // give false, and the cursor is closed in every case.
            PlatformManager platformManager = PlatformCoreManager.peekInstance();
            if (platformManager != null) {
                PlatformHandle feature = platformManager.getInterface(ServiceProviderInfo.class).getDescriptor();
                if (feature != null) {
                    HashServicesHelper provider = (HashServicesHelper) feature;
                    Cursor cursor = null;
                    try {
                        cursor = provider.database.query("hashservices", new String[]{"hash"}, "hash=?",
                                new String[]{hash}, null, null, null);
                        known_hash = cursor != null && cursor.moveToFirst() && !AndroidUtils.isEmpty(cursor.getString(0));
                    } catch (Exception e) {
                        AppLog.e("AndroidHashServicesProvider", "Fail to query database", e);
                        known_hash = false;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    AppLog.d("DiscoveryStore", "hash service provider doesn't exist", null);
                    known_hash = false;
                }
            } else {
                known_hash = false;
            }

            // Three cases decide the state. A complete record with the same hash and sequence
            // returns the visible device or else reconnects. A complete record with the same hash
            // but a new sequence reconnects. Any other record resolves by hash when that hash is
            // stored locally and reconnects when it is not; for example, an incomplete record
            // whose hash is in the table becomes NEED_RESOLVE.
            if (is_complete && same_hash) {
                if (same_sequence) {
                    final Device knownDevice = discoveryStore.getDeviceIfVisible(newRecord.getUuid(), false);
                    if (knownDevice != null) {
                        StringFormatter.log(LOG_ID, " Known record, in DiscoveryStore.", TAG, null);
                        return knownDevice;
                    }
                    StringFormatter.log(LOG_ID, " Known record, not in DiscoveryStore.", TAG, null);
                    // The state is set on the new record, which the store holds after the replace,
                    // so resolveService reads this state.
                    recordStore.replace(existingRecord, newRecord);
                    newRecord.state = RecordState.NEED_CONNECT;
                } else {
                    StringFormatter.log(LOG_ID, " Known record, different sequence.", TAG, null);
                    recordStore.replace(existingRecord, newRecord);
                    newRecord.state = RecordState.NEED_CONNECT;
                }

            } else {
                AppLog.d(TAG, LOG_ID + " Known record, complete=" + is_complete + " sameHash=" + same_hash, null);
                recordStore.replace(existingRecord, newRecord);
                if (known_hash) {
                    newRecord.state = RecordState.NEED_RESOLVE;
                } else {
                    newRecord.state = RecordState.NEED_CONNECT;
                }
            }
        } else {
            StringFormatter.log(LOG_ID, " Unknown record.", TAG, null);
            // A first sighting always needs a connection, because there is no earlier record to
            // compare with.
            newRecord.state = RecordState.NEED_CONNECT;
            recordStore.add(newRecord);
        }

        return null;
    }

    /**
     * Empties only the devices map. Records stay, so known records can still skip connecting, but
     * the next successful resolve of each device is merged again.
     */
    public synchronized void clearCache() {
        AppLog.i(TAG, "clearCacheForDiscoveryManager2()", null);
        devices.clear();
    }
}
