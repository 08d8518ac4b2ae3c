/*
 * Holds the parts of a colon-separated service name of the form serviceId:uuid:hash:sequence, plus
 * a processing state and a completed flag. Getters, toString and setCompleted are synchronized on
 * the record so threads read consistent values, while the public fields can also be written
 * directly. parse is the checked way to build one from a name.
 */
package app.discovery.mdns;

import app.discovery.mdns.util.MdnsUtil;
import util.text.StringFormatter;
import app.util.AndroidUtils;

public class MdnsRecord {
    public enum RecordState {
        COMPLETED,
        NEED_RESOLVE,
        NEED_CONNECT
    }

    public String serviceId;
    public String uuid;
    public String hash;
    public int sequence;
    public String serviceName;
    /**
     * Defaults to COMPLETED independently of the completed flag, which starts false; isCompleted
     * reads only the flag.
     */
    public MdnsRecord.RecordState state = MdnsRecord.RecordState.COMPLETED;

    public boolean completed;

    public MdnsRecord(String serviceId, String uuid, String hash, int sequence, String serviceName) {
        this.serviceId = serviceId;
        this.uuid = uuid;
        this.hash = hash;
        this.sequence = sequence;
        this.serviceName = serviceName;
    }

    private static final String SEPARATOR = ":";
    private static final String TAG = "AndroidMdnsRecord";

    public synchronized void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public synchronized String getHash() {
        return hash;
    }

    public synchronized int getSequence() {
        return sequence;
    }

    public synchronized String getServiceId() {
        return serviceId;
    }

    public synchronized String getUuid() {
        return uuid;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("avahi service name=");
        sb.append(serviceName);
        sb.append(" sid=");
        sb.append(serviceId);
        sb.append(" uuid=");
        sb.append(uuid);
        sb.append(" hash=");
        sb.append(hash);
        sb.append(" sequence=");
        sb.append(sequence);
        sb.append(" completed=");
        sb.append(completed);
        return sb.toString();
    }

    public synchronized String getServiceName() {
        return serviceName;
    }

    /**
     * Throws IllegalArgumentException for an empty name and returns null for any other malformed
     * name.
     */
    public static MdnsRecord parse(String serviceName) {
        if (AndroidUtils.isEmpty(serviceName)) {
            throw new IllegalArgumentException(StringFormatter.concat("Invalid avahi service name=", serviceName));
        }
        // String.split drops trailing empty strings, so "sid:uuid:hash:" gives three parts and
        // returns null; "sid:uuid:hash:7" gives four, with sequence 7.
        String[] parts = serviceName.split(SEPARATOR);
        if (parts == null || parts.length != 4) {
            return null;
        }
        String seqStr = parts[3];
        int sequence;
        try {
            sequence = Integer.parseInt(seqStr);
        } catch (NumberFormatException e) {
            StringFormatter.concatAndLog("Fail to parse version str=", seqStr, TAG, null);
            // A non-numeric sequence becomes -1 and is then judged by MdnsUtil.isValidId below.
            sequence = -1;
        }

        String serviceId = parts[0];
        String uuid = parts[1];
        String hash = parts[2];

        // All three string parts must be non-empty, so "sid::hash:7", with an empty uuid, yields
        // null.
        if (!AndroidUtils.isEmpty(serviceId) && !AndroidUtils.isEmpty(uuid) && !AndroidUtils.isEmpty(hash)
                && MdnsUtil.isValidId(sequence)) {
            return new MdnsRecord(serviceId, uuid, hash, sequence, serviceName);
        }
        return null;
    }
}
