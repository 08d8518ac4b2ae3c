/*
 * Keeps MdnsRecords in a map keyed by full service name, with every method synchronized on the
 * registry so listener threads can share it. findBySidAndUuid scans all records linearly and
 * returns the first match in HashMap iteration order.
 */
package app.discovery.mdns;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import app.util.AndroidUtils;

public class RecordRegistry {
    /**
     * Adding a record whose service name is already present overwrites the earlier record.
     */
    public Map<String, MdnsRecord> records = new HashMap<String, MdnsRecord>();

    public synchronized MdnsRecord get(String serviceName) {
        return records.get(serviceName);
    }

    public synchronized MdnsRecord findRecord(final MdnsRecord other) {
        if (other == null) {
            return null;
        }
        return findBySidAndUuid(other.getServiceId(), other.getUuid());
    }

    public synchronized MdnsRecord findBySidAndUuid(final String sid, final String uuid) {
        // An empty sid or uuid returns null without scanning.
        if (AndroidUtils.isEmpty(uuid) || AndroidUtils.isEmpty(sid)) {
            return null;
        }

        Collection<MdnsRecord> all = records.values();
        for (MdnsRecord rec : all) {
            if (uuid.equals(rec.getUuid()) && sid.equals(rec.getServiceId())) {
                return rec;
            }
        }
        return null;
    }

    public synchronized void replace(MdnsRecord oldRec, MdnsRecord newRec) {
        // Removing before putting means a record with an unchanged service name is simply
        // overwritten by the new one.
        records.remove(oldRec.getServiceName());
        records.put(newRec.getServiceName(), newRec);
    }

    public synchronized void add(MdnsRecord newRec) {
        records.put(newRec.getServiceName(), newRec);
    }

    public synchronized void clear() {
        records.clear();
    }
}
