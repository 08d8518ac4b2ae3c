/*
 * Holds a filter made of an optional sid string, an optional Device and an optional unavailable
 * flag, and moves it to and from a Thrift protocol. read fills the public fields from incoming
 * field ids 1 to 3, and write emits the present ones in id order, so a written instance reads back
 * with the same presence. sid and device count as present when non-null, while unavailable has a
 * separate flag in unavailableSet that read sets and that write, equals, hashCode and toString all
 * consult.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

public class DescriptionFilter implements Serializable {
    /**
     * Each descriptor pairs a wire name with its Thrift type code (12 struct, 11 string, 2 bool)
     * and its field id; read matches on the same ids and codes.
     */
    public static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 2);
    public static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);
    public static final TField UNAVAILABLE_FIELD_DESC = new TField("unavailable", (byte) 2, (short) 3);
    public Device device;
    public String sid;
    public boolean unavailable;
    /**
     * One-element flag telling whether unavailable holds a real value, since a plain boolean
     * cannot be absent. Only read sets it, so code that assigns unavailable directly must also set
     * this slot, or the value is neither written nor compared.
     */
    public boolean[] unavailableSet = new boolean[1];

    public void read(TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        // Reads fields until the stop marker, whose type code is 0; fields may arrive in any
        // order, and a repeated id overwrites the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    // A known id with an unexpected type is skipped whole and the field keeps its
                    // prior value, e.g. sid sent as type 8 leaves a fresh instance's sid null.
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.sid = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != 12) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // A new Device is created for each device field, so the nested read never
                        // merges into an earlier instance.
                        this.device = new Device();
                        this.device.read(iprot);
                        break;
                    }
                case 3:
                    if (field.type != 2) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.unavailable = iprot.readBool();
                        this.unavailableSet[0] = true;
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws org.apache.thrift.TException {
        media.common.thrift.util.StructHelper.writeStructBegin("DescriptionFilter", oprot);
        // sid and device are written only when non-null, so a null field is absent on the wire
        // rather than sent empty.
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.unavailableSet[0]) {
            oprot.writeFieldBegin(UNAVAILABLE_FIELD_DESC);
            oprot.writeBool(this.unavailable);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        // Each field must be absent on both sides or present and equal on both; e.g. sid "a"
        // against null is unequal, while two instances with unavailableSet false are equal even if
        // their unavailable values differ.
        boolean result = false;
        if (other == null) {
            return false;
        }
        if (other instanceof DescriptionFilter) {
            DescriptionFilter that = (DescriptionFilter) other;
            boolean thisHasSid = this.sid != null;
            boolean thatHasSid = that.sid != null;
            if ((!thisHasSid && !thatHasSid)
                    || (thisHasSid && thatHasSid && this.sid.equals(that.sid))) {
                boolean thisHasDevice = this.device != null;
                boolean thatHasDevice = that.device != null;
                if ((!thisHasDevice && !thatHasDevice)
                        || (thisHasDevice && thatHasDevice && this.device.equals(that.device))) {
                    boolean thisHasUnavailable = this.unavailableSet[0];
                    boolean thatHasUnavailable = that.unavailableSet[0];
                    if ((!thisHasUnavailable && !thatHasUnavailable)
                            || (thisHasUnavailable && thatHasUnavailable && this.unavailable == that.unavailable)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        boolean hasSid;
        boolean hasDevice;
        boolean includeUnavailable = true;
        // A presence flag goes in before each present value, matching equals: in the example
        // above, an unset unavailable adds only false on both sides, so the hashes agree.
        org.apache.commons.lang3.builder.HashCodeBuilder builder = new org.apache.commons.lang3.builder.HashCodeBuilder();
        if (this.sid != null) {
            hasSid = true;
        } else {
            hasSid = false;
        }
        builder.append(hasSid);
        if (hasSid) {
            builder.append(this.sid);
        }
        if (this.device != null) {
            hasDevice = true;
        } else {
            hasDevice = false;
        }
        builder.append(hasDevice);
        if (hasDevice) {
            builder.append(this.device);
        }
        boolean unavailableIsSet = this.unavailableSet[0];
        builder.append(unavailableIsSet);
        if (!unavailableIsSet) {
            includeUnavailable = false;
        }
        if (includeUnavailable) {
            builder.append(this.unavailable);
        }
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        // Gives e.g. DescriptionFilter(sid:a, device:null) when unavailable is unset; unavailable
        // is appended only when its flag is set.
        StringBuffer stringBuffer = new StringBuffer("DescriptionFilter(");
        stringBuffer.append("sid:");
        if (this.sid == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.sid);
        }
        stringBuffer.append(", ");
        stringBuffer.append("device:");
        if (this.device == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.device);
        }
        if (this.unavailableSet[0]) {
            stringBuffer.append(", ");
            stringBuffer.append("unavailable:");
            stringBuffer.append(this.unavailable);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public DescriptionFilter() {
    }

    /**
     * Sets only sid and device; unavailable stays unset and is not written until its flag is set.
     */
    public DescriptionFilter(String sid2, Device device2) {
        this();
        this.sid = sid2;
        this.device = device2;
    }
}
