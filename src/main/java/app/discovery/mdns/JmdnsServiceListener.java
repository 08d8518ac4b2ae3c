/*
 * Receives jmDNS service events and routes them to a JmdnsServiceManager built in the constructor,
 * after shouldProcess drops null names and names containing the local device id. An added service
 * is either propagated at once, when processing yields a device, or queued for resolving. A
 * removed service is looked up by record and device, and when the record's service id matches the
 * device manager's, the device is dropped from the manager's device map. A resolved service first
 * gets a record in the record store if it has none, then manager.resolveService runs on a
 * background thread. The resolvingServices set, guarded by lock, keeps a second resolve for the
 * same name from starting while one is running. reset clears that set along with the records.
 */
package app.discovery.mdns;

import app.device.rpc.Device;
import app.discovery.ChangeListener;
import app.discovery.Explorer;
import app.support.AppLog;
import app.support.ThreadUtils;
import util.text.StringFormatter;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import app.util.AndroidUtils;

/**
 * Handles the service added, removed and resolved events named in their log lines. At
 * most one background resolve runs per service name.
 */
public class JmdnsServiceListener implements ServiceListener {

    public JmdnsServiceManager manager;

    /**
     * Guards the contains-then-add on resolvingServices; the synchronized set alone makes each
     * call atomic but not the pair.
     */
    public Object lock = new Object();

    public Set<String> resolvingServices = Collections.synchronizedSet(new HashSet<String>());

    public JmdnsServiceListener(Explorer rootExplorer, MdnsManager mdnsManager, ChangeListener linkerService) {
        manager = new JmdnsServiceManager(rootExplorer, mdnsManager, linkerService);
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        String serviceName = event.getName();
        AppLog.debug(TAG, String.format("Service Added: Service Name: %s ", serviceName), null);
        if (!shouldProcess(serviceName)) {
            return;
        }
        JmdnsServiceManager manager = this.manager;
        String serviceType = event.getType();
        // The jmDNS subtype of the event's service info is passed to the resolve task as its key.
        String serviceInfoKey = event.getInfo().getSubtype();
        // Only IllegalArgumentException is caught and logged here; any other exception from
        // processing reaches the jmDNS caller.
        try {
            // A non-null device is propagated right away; on null, a resolve task is queued
            // instead.
            Device device = manager.processServiceAdded(serviceName);
            if (device != null) {
                AndroidUtils.propagateDevice(device, manager.discoveryStore, manager.manager, manager.context,
                        true);
            } else {
                MdnsManager mdnsManager = manager.jmdnsManager;
                ThreadUtils.runInBackground("JmdnsManager_resolve",
                        new ResolveServiceTask(mdnsManager, serviceType, serviceName, serviceInfoKey));
                // Marks the start of a performance span for the queued resolve.
                AppLog.logEvent("JmdnsServiceManager", "JmDNSResolveService", "Perf Logging",
                        AppLog.LogSink.SpanBoundary.START);
            }
        } catch (IllegalArgumentException e) {
            AppLog.warn("JmdnsServiceManager", "Invalid service", e);
        }
    }


    @Override
    public void serviceRemoved(ServiceEvent event) {
        String serviceName = event.getName();
        AppLog.debug(TAG, String.format("Service Removed: Service Name: %s Service Type:  %s", serviceName, event.getType()), null);
        if (!shouldProcess(serviceName)) {
            return;
        }
        JmdnsServiceManager manager = this.manager;
        // Records are keyed by the full service name, as stored by RecordRegistry.
        MdnsRecord record = manager.recordStore.get(serviceName);
        if (record == null) {
            AppLog.warn("JmdnsServiceManager", "Service already removed, no record found. ServiceName: " + serviceName,
                    null);
        } else {
            Device device = manager.discoveryStore.getDeviceIfVisible(record.getUuid(), true);
            if (device == null) {
                AppLog.warn("JmdnsServiceManager", "Device not found. Service Name: " + serviceName, null);
            } else {
                String sid = record.getServiceId();
                // Only a record whose service id equals the device manager's sid leads to removing
                // the device from the manager's device map, without propagating the loss; other
                // service ids only reach the lookups above.
                if (AndroidUtils.getDeviceManagerDescription().sid.equals(sid)) {
                    AppLog.debug("JmdnsServiceManager",
                            StringFormatter.builder("Not propagating loss of ").append(device.uuid).toString(), null);
                    manager.devices.remove(device.uuid);
                }
            }
        }
    }

    @Override
    public void serviceResolved(final ServiceEvent event) {
        final String serviceName = event.getName();
        AppLog.debug(TAG, String.format("Service Resolved: Service Name: %s Service Type:  %s", serviceName, event.getType()), null);
        if (!shouldProcess(serviceName)) {
            return;
        }

        boolean serviceExistsInRecordStore =
                manager.recordStore.get(serviceName) != null;

        if (serviceExistsInRecordStore) {
            // The record is read again, so it may have been removed since the first lookup; the
            // null check below covers that.
            MdnsRecord existingRecord =
                    manager.recordStore.get(serviceName);
            // A completed record means an earlier resolve finished, so this event is ignored.
            if (existingRecord == null || existingRecord.isCompleted()) {
                AppLog.debug(TAG, "Service already resolved", null);
                return;
            }
        } else {
            AppLog.debug(TAG, "Service record not exists", null);
            boolean added = false;
            // parse returns null when the name lacks exactly four colon-separated parts or a field
            // is invalid; that case logs an error and stops below.
            MdnsRecord newRecord = MdnsRecord.parse(serviceName);
            if (newRecord == null) {
                AppLog.error("JmdnsServiceManager",
                        String.format("Could not create a mdns record. Service Name: %s", serviceName), null);
            } else {
                // The new record's completed flag is false, so a later resolved event for the same
                // name is not treated as already resolved.
                newRecord.state = MdnsRecord.RecordState.NEED_CONNECT;
                manager.recordStore.add(newRecord);
                AppLog.debug("JmdnsServiceManager",
                        String.format("Added new mdns record. Service Name: %s", serviceName), null);
                added = true;
            }
            if (!added) {
                AppLog.debug(TAG, "Service cannot be added during resolved", null);
                return;
            }
        }

        // Check and add happen under one lock, so of two events for the same name arriving
        // together only one proceeds.
        synchronized(lock) {
            if (resolvingServices.contains(serviceName)) {
                return;
            }
            resolvingServices.add(serviceName);
        }

        // The thread name carries the service name, for example "JmDNS_resolve_" followed by the
        // name.
        ThreadUtils.runInBackground(StringFormatter.concat("JmDNS_resolve_", serviceName), new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        manager.resolveService(event);
                    } catch (Exception e) {
                        AppLog.warn(TAG, "Failed resolving service", e);
                    }
                } finally {
                    synchronized (lock) {
                        resolvingServices.remove(serviceName);
                    }
                }
            }
        });
    }

    /**
     * Clears only the manager's cache; resolvingServices and the record store are left as they
     * are.
     */
    public synchronized void shutdown(){
        manager.clearCache();
    }

    public final boolean shouldProcess(String serviceName) {
        if (serviceName == null) {
            AppLog.debug(TAG, "Service name is null.", null);
            return false;
        }
        // A substring match: any service name containing the local device id anywhere is skipped
        // as this device's own service.
        if (serviceName.contains(AndroidUtils.getLocalDeviceId())) {
            AppLog.debug(TAG, "Local device found, skip", null);
            return false;
        }
        return true;
    }

    /**
     * A resolve still running after this clear removes its name again in its finally block, which
     * is harmless on an absent entry.
     */
    public synchronized void reset() {
        manager.clearRecords();
        synchronized(lock) {
            resolvingServices.clear();
        }
    }

    private static final String TAG = "JmdnsServiceListener";
}
