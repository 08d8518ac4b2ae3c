/*
 * Keeps the discovery state: a map from device id to DeviceServicesRecord, seeded with the local
 * device when the store is built. Explorers add and remove devices and services here, and callers
 * read devices and services filtered by enabled state and by visibility to the device's type. The
 * instance methods below are synchronized on the store, so their reads and writes of the map run
 * one at a time. The constructor also schedules a repeating purge task built from this store.
 * Static helpers sort services by id, compute a short hash of a service list, and save that hash
 * with the serialized services into a provider's database.
 */
package app.discovery;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import app.device.rpc.Device;
import app.device.rpc.DeviceServices;
import app.device.rpc.ServiceDescription;
import app.platform.PlatformHandle;
import app.platform.PlatformManager;
import app.platform.registrar.PlatformCoreManager;
import app.platform.registrar.ServiceProviderInfo;
import e.e.a.i.hashstore.HashServicesHelper;
import app.support.AppLog;
import app.support.EncryptionUtil;
import app.support.ListCodec;
import app.support.ThreadUtils;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stores discovered devices and their services, keyed by device id.
 */
public class DiscoveryStore {
	private static final String TAG = "DiscoveryStore";

	/** Keyed by device id. */
	public final Map<String, DeviceServicesRecord> entries;
	/**
	 * Set to 43200000 ms, which is 12 hours. The constructor copies it into the schedule delay, so
	 * a later write does not change the period of the task that is already scheduled.
	 */
	public volatile long ttlMillis;
	public final int purgeLimit;
	/**
	 * Used as the initial map capacity and as the size threshold for evict(). evict() does nothing
	 * until the map holds more than 300 entries.
	 */
	public final int maxEntries;
	/**
	 * Shared by sortServices() and computeHash(), so both order services the same way.
	 */
	public static ServiceIdComparator serviceIdComparator = new ServiceIdComparator();

	/**
	 * Create device and service storage for discovery.
	 */
	public DiscoveryStore() {
		this.purgeLimit = 2000;
		this.maxEntries = 300;
		this.ttlMillis = 43200000L;
		this.entries = new HashMap<>(maxEntries);
		// The local device is seeded here so that getLocalServices() and getLocalHash() find a
		// record.
		entries.put(AndroidUtils.getLocalDeviceId(), new DeviceServicesRecord(AndroidUtils.getLocalDevice(true), null));
		
		// Periodically purge the store.
		HashPurgeTask hashPurgeTask = new HashPurgeTask(this);
        // With a fixed delay, the first purge runs 12 hours after construction. Each later purge
        // starts 12 hours after the previous one ends.
        long clearingDelay = ttlMillis;
		ThreadUtils.mainThreadPool.scheduleWithFixedDelay(ThreadUtils.wrapTimed( "DiscoveryStore_purge", hashPurgeTask,
                "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_", clearingDelay, clearingDelay), clearingDelay, clearingDelay, TimeUnit.MILLISECONDS);
	}

	/** A transport that went away: its route is taken off every remote device of the store. */
	public synchronized void removeTransport(String transport) {
		for (DeviceServicesRecord record : entries.values()) {
			Device device = record.deviceInfo;
			// The local device and devices without a route map are skipped. The route is removed
			// by the transport key.
			if (device != null && device.routes != null && !AndroidUtils.isLocalDevice(device)) {
				device.routes.remove(transport);
			}
		}
	}

	/** Removes the given explorer from the stored device, if the device is known. */
	public synchronized boolean removeCallback(Explorer ignored, Device device) {
		// An unknown device gives false. Otherwise the result is whatever the record's
		// disableService() reports for that explorer.
		String key = device.uuid;
		if (entries.containsKey(key)) {
			return entries.get(key).disableService(ignored);
		}
		return false;
	}

	/** If this device is not already here then add it, then update its record for the given explorer. */
    public synchronized boolean addDevice(Explorer explorer, Device device) {
        boolean serviceVisible = false;
        String deviceId = device.uuid;
        DeviceServicesRecord deviceServicesRecord = entries.get(deviceId);
        if (deviceServicesRecord == null) {
            deviceServicesRecord = new DeviceServicesRecord(device, null);
            entries.put(deviceId, deviceServicesRecord);
            serviceVisible = true;
        }

        // The non-short-circuit | makes updateService() run even for a record created just above.
        // For example, a new device whose update reports false still returns true.
        return deviceServicesRecord.updateService(explorer, device) | serviceVisible;
    }

    /** Adds the service to the given device, adding the device too if it is not already here. */
	public synchronized boolean addService(ServiceDescription serviceDescription, Device device) {
        String deviceId = device.uuid;
        // An empty service id is rejected before the map is touched.
        if (AndroidUtils.isEmpty(serviceDescription.sid)) {
            AppLog.warn(TAG, "Empty service id from " + deviceId + " is not supported", null);
            return false;
        }

        if (entries.containsKey(deviceId)) {
            // For a known device, the record decides whether the service counts as added. The
            // device object passed in is not stored in this branch.
            return entries.get(deviceId).addService(serviceDescription);
        } else {
            DeviceServicesRecord deviceServicesRecord = new DeviceServicesRecord(device, serviceDescription);
            entries.put(deviceId, deviceServicesRecord);
            // A new device is always reported as a change, since its record is built with this
            // service.
            return true;
        }
	}

	public synchronized Device getDevice(String deviceId) {
        if (AndroidUtils.isEmpty(deviceId)) {
            return null;
        }

        // Returns null for an unknown id. Otherwise it returns whatever device the record
        // considers active, which may also be null.
        DeviceServicesRecord dsr = getEntry(deviceId);
        if (dsr != null) {
            return dsr.getActiveDevice();
        } else {
            return null;
        }
	}

    /**
     * @param needService Id of a service or empty string to just return all devices
     * @param enabledOnly Whether only enabled devices and services are considered
     * @return Devices matching the given parameters.
     */
    public synchronized List<Device> findDevices(String needService, boolean enabledOnly) {
        List<Device> results = new ArrayList<>();
        for (Map.Entry<String, DeviceServicesRecord> deviceServicesRecordEntry : entries.entrySet()) {
            DeviceServicesRecord deviceServicesRecord = deviceServicesRecordEntry.getValue();
            // The record yields null when it has nothing to offer under the enabledOnly filter,
            // and such devices are skipped.
            Device device = deviceServicesRecord.resolveFor(enabledOnly);
            if (device == null) {
                continue ;
            }
            if (AndroidUtils.isEmpty(needService)) {
                results.add(device);
            } else {
                ServiceDescription serviceDescription = deviceServicesRecord.getServiceIf(enabledOnly, needService);
                // Having the service is not enough. It must also be visible to the type of the
                // device that carries it.
                if (serviceDescription != null && AndroidUtils.isVisibleTo(serviceDescription, AndroidUtils.getDeviceType(device))) {
                    results.add(device);
                }
            }
        }
        return results;
    }

    public static void sortServices(List<ServiceDescription> serviceDescriptions) {
        if (serviceDescriptions == null) {
            AppLog.error(TAG, "Invalid input null services, can't sort", null);
        } else {
            // Sorts the caller's list in place by service id.
            Collections.sort(serviceDescriptions, serviceIdComparator);
        }
    }

    /** Drops every entry except the local device's. */
    public synchronized void keepLocalOnly() {
        String localId = AndroidUtils.getLocalDeviceId();
        // The local record is taken out before the map is cleared and put back after, so it
        // survives under the same key.
        DeviceServicesRecord dsr = entries.remove(localId);
        entries.clear();
        entries.put(localId, dsr);
    }

    public synchronized DeviceServicesRecord getEntry(String deviceId) {
        return entries.get(deviceId);
    }

    public synchronized Device getDeviceFromEntry(Map.Entry<String, DeviceServicesRecord> deviceServicesRecordEntry) {
        // Same as getVisibleDeviceFromEntry() with enabledOnly set to true.
        return getVisibleDeviceFromEntry(deviceServicesRecordEntry, true);
    }

    public synchronized List<DeviceServices> getDeviceServices() {
        List<DeviceServices> result = new ArrayList<>();
        for (Map.Entry<String, DeviceServicesRecord> entry : entries.entrySet()) {
            Device device = getDeviceFromEntry(entry);
            if (device == null) {
                continue;
            }
            List<ServiceDescription> services = entry.getValue().getServices();
            // Each device is paired with only the services visible to its own type.
            // filterServicesFor() passes a null list through as null.
            DeviceServices deviceServices = new DeviceServices(device, filterServicesFor(services, device));
            result.add(deviceServices);
        }

        return result;
    }

    public synchronized Device getDeviceIfVisible(String deviceId, boolean checkEnabledOnly) {
        if (AndroidUtils.isEmpty(deviceId)) {
            return null;
        }

        if (deviceId.equals(AndroidUtils.getLocalDeviceId())) {
            // The local device is built fresh from the platform instead of being read from its
            // stored record.
            return AndroidUtils.getLocalDevice(true);
        }
        DeviceServicesRecord deviceServicesRecord = getEntry(deviceId);
        if (deviceServicesRecord == null) {
            return null;
        }

        // This reduces to !checkEnabledOnly || hasEnabled(). For example, with checkEnabledOnly
        // true and no enabled service in the record, the result is null.
        if (checkEnabledOnly && deviceServicesRecord.hasEnabled() || !checkEnabledOnly) {
            return deviceServicesRecord.resolveFor(checkEnabledOnly);
        } else {
            return null;
        }
    }

    public synchronized Device getVisibleDeviceFromEntry(Map.Entry<String, DeviceServicesRecord> deviceServicesRecordEntry, boolean enabledOnly) {
        if (deviceServicesRecordEntry == null) {
            return null;
        }

        String deviceId = deviceServicesRecordEntry.getKey();
        DeviceServicesRecord deviceServicesRecord = deviceServicesRecordEntry.getValue();
        // A null entry, an empty key or a null record all give null rather than an exception.
        if (AndroidUtils.isEmpty(deviceId) || deviceServicesRecord == null) {
            return null;
        }
        if (AndroidUtils.getLocalDeviceId().equals(deviceId)) {
            return AndroidUtils.getLocalDevice(true);
        }

        // The same test as in getDeviceIfVisible(): the enabled check only applies when
        // enabledOnly is true.
        if (enabledOnly && deviceServicesRecord.hasEnabled() || !enabledOnly) {
            return deviceServicesRecord.resolveFor(enabledOnly);
        } else {
            return null;
        }
    }

    public synchronized List<Device> getAllDevices(boolean enabledOnly) {
        List<Device> result = new ArrayList<>(entries.size());

        for (Map.Entry<String, DeviceServicesRecord> deviceServicesRecordEntry : entries.entrySet()) {
            Device device = getVisibleDeviceFromEntry(deviceServicesRecordEntry, enabledOnly);
            if (device != null) {
                result.add(device);
            }
        }

        return result;
    }

    public synchronized ServiceDescription getService(String deviceId, String serviceId) {
        DeviceServicesRecord deviceServicesRecord = getEntry(deviceId);
        // The service is returned only when its device's record has something enabled.
        return deviceServicesRecord != null && deviceServicesRecord.hasEnabled() ?
                deviceServicesRecord.getService(serviceId) : null;
    }

    /** Keeps only the services visible to the type of the given device. */
    public static List<ServiceDescription> filterServicesFor(List<ServiceDescription> services, Device device) {
        if (services == null) {
            // A null input gives null, not an empty list, and callers such as getDeviceServices()
            // pass that on.
            return null;
        }
        List<ServiceDescription> result = new ArrayList<>();
        // The device type is computed once and reused for every service.
        int deviceType = AndroidUtils.getDeviceType(device);
        for (ServiceDescription serviceDescription : services) {
            if (AndroidUtils.isVisibleTo(serviceDescription, deviceType)) {
                result.add(serviceDescription);
            }
        }

        return result;
    }

    /** Saves the services of the given device into the hash services database, keyed by their hash. */
    public static void saveSnapshot(String sender, List<ServiceDescription> senderServices) {
        // Nothing is hashed or written for a null or empty list.
        if (senderServices == null || senderServices.isEmpty()) {
            AppLog.warn(TAG, "services is in valid, don't save to database", null);
            return;
        }

        String hash = computeHash(senderServices);
        if (AndroidUtils.isEmpty(hash)) {
            AppLog.error(TAG, "services are not empty, but snapshot hash is empty", null);
        } else {
            AppLog.debug(TAG, String.format("Adding hash %s for services from device %s", hash, sender), null);

            PlatformManager platformManager = PlatformCoreManager.peekInstance();
            // -1 stays as the failure marker unless an insert succeeds or a duplicate is detected.
            // This covers a missing platform manager or provider, a serialization error, bad
            // arguments and unexpected SQLite errors.
            long newRowId = -1;
            if (platformManager != null) {
                PlatformHandle hashProvider = platformManager.getInterface(ServiceProviderInfo.class).getDescriptor();
                if (hashProvider != null) {
                    // The descriptor from the platform is cast to the hash services helper, whose
                    // database receives the row.
                    HashServicesHelper provider = (HashServicesHelper) hashProvider;
                    try {
                        byte[] serializedServices = ListCodec.serialize(senderServices);
                        SQLiteDatabase database = provider.database;
                        if (database != null && !AndroidUtils.isEmpty(hash) && serializedServices != null) {
                            ContentValues values = new ContentValues();
                            values.put("hash", hash);
                            values.put("services", serializedServices);
                            try {
                                // CONFLICT_FAIL makes a row with an existing hash throw
                                // SQLiteConstraintException instead of replacing the stored
                                // services.
                                newRowId = database.insertWithOnConflict("hashservices", null, values, SQLiteDatabase.CONFLICT_FAIL);
                            } catch (SQLiteFullException e) {
                                AppLog.error("AndroidHashServicesProvider",
                                        "Database is full, drop all the tables and recreate again", null);
                                // When the database is full, onUpgrade is used to drop and
                                // recreate the tables, and the insert is tried once more. An
                                // exception from this retry is not caught by the sibling handlers
                                // and leaves the method.
                                provider.onUpgrade(database, 1, 1);
                                newRowId = database.insertWithOnConflict("hashservices", null, values, SQLiteDatabase.CONFLICT_FAIL);
                            } catch (SQLiteConstraintException e) {
                                AppLog.info("AndroidHashServicesProvider",
                                        "Insertion conflict hit, ignore. hash=" + hash, null);
                                // -2 marks a duplicate hash, so the check below does not log it as
                                // a failure.
                                newRowId = -2;
                            } catch (Exception e) {
                                AppLog.error("AndroidHashServicesProvider", "Unknown SQLite database exception", e);
                            }
                        } else {
                            AppLog.error("AndroidHashServicesProvider", "Fail to add one entry, invalid arguments", null);
                        }
                    } catch (org.apache.thrift.TException e) {
                        AppLog.error("AndroidHashServicesProvider", "Failed to serialize services", e);
                    }
                } else {
                    AppLog.debug(TAG, "hash service provider doesn't exist", null);
                }
            }

            // Only -1 is treated as failure. A successful row id or the -2 duplicate marker are
            // both accepted silently.
            if (newRowId == -1) {
                AppLog.error(TAG, "Fail to save hash services pair into database", null);
            }
        }
    }

	/** Find the current local hash. */
	public synchronized String getLocalHash() {
		// Get all enabled services for the local store.
		List<ServiceDescription> localServices = getLocalServices();
		// computeHash() sorts the returned list in place before hashing it.
		String hash = computeHash(localServices);
		return hash;
	}

    /** Sorts the services by id and returns at most the first 10 characters of their hash. */
    public static String computeHash(List<ServiceDescription> localServices) {
        String hash;
        if (localServices == null || localServices.isEmpty()) {
            // An empty or null list gets the hash of the empty string, and that hash is not cut to
            // 10 characters.
            hash = EncryptionUtil.hashString("");
        } else {
            // The sort makes the hash independent of the order services were added in. The list
            // passed in is reordered.
            Collections.sort(localServices, serviceIdComparator);
            String newHash = EncryptionUtil.hashString(localServices.toString());
            // Keeps the first 10 characters: a 40-character hash becomes its first 10, while an
            // 8-character one is kept whole.
            hash = newHash.substring(0, newHash.length() > 10 ? 10 : newHash.length());
        }
        return hash;
    }

	public synchronized List<ServiceDescription> getLocalServices() {
		// Only enabled services are returned. This depends on the local record seeded by the
		// constructor, and kept by keepLocalOnly(), being present.
		return getEntry(AndroidUtils.getLocalDeviceId()).getServicesByState(true);
	}

	/** Get services on the given device */
	public synchronized List<ServiceDescription> getServices(String localDeviceId) {
		DeviceServicesRecord deviceServicesRecord = getEntry(localDeviceId);
		if (deviceServicesRecord != null) {
            return deviceServicesRecord.getServices();
        } else {
            // An unknown device gives an empty list rather than null.
            return Collections.emptyList();
        }
	}

	public synchronized void evict() {
        // Below or at 300 entries nothing is evicted.
        if (entries.size() <= maxEntries) {
			return;
		}
		
        for (Iterator<Map.Entry<String, DeviceServicesRecord>> iter = entries.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, DeviceServicesRecord> mapEntry = iter.next();
            DeviceServicesRecord value = mapEntry.getValue();
            // Evict entries without any enabled services
            if (value != null && ! value.hasEnabled()) {
				iter.remove();
			}
		}	
	}

	public synchronized List<Device> getDevices() {
        List<Device> results = new ArrayList<>();
        for (Map.Entry<String, DeviceServicesRecord> deviceServicesRecordEntry : entries.entrySet()) {
            // Every record is included, with no enabled or visibility filter, and each one
            // contributes its own snapshot of the device.
            results.add(deviceServicesRecordEntry.getValue().snapshot());
        }
        return results;
	}

	public synchronized boolean removeService(String deviceId, String serviceId) {
		DeviceServicesRecord deviceServicesRecord = getEntry(deviceId);
		// An unknown device gives false without touching the map.
		return deviceServicesRecord != null && deviceServicesRecord.removeService(serviceId);
	}

    public static class ServiceIdComparator implements Comparator<ServiceDescription> {
		@Override
		public int compare(ServiceDescription o1, ServiceDescription o2) {
			// Orders by the natural String order of the service id. A null id on either side
			// throws NullPointerException.
			return o1.sid.compareTo(o2.sid);
		}
	}

}
