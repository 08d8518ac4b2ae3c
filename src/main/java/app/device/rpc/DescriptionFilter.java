package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.j;
import y.a.a.l.l;

/**
 * Optional sid (id 1), Device struct (id 2) and unavailable flag (id 3).
 */
public class DescriptionFilter implements Serializable {
    public static final d DEVICE_FIELD_DESC = new d("device", (byte) 12, (short) 2);
    public static final d SID_FIELD_DESC = new d("sid", (byte) 11, (short) 1);
    public static final d UNAVAILABLE_FIELD_DESC = new d("unavailable", (byte) 2, (short) 3);
    public Device device;
    public String sid;
    public boolean unavailable;
    /**
     * Records whether unavailable was set, since a primitive boolean has no null. write, equals,
     * hashCode and toString check this before using the value.
     */
    public boolean[] unavailableSet = new boolean[1];

    public void read(i iprot) throws j {
        iprot.t();
        while (true) {
            d field = iprot.f();
            if (field.a == 0) {
                iprot.u();
                return;
            }
            switch (field.b) {
                case 1:
                    if (field.a != 11) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.sid = iprot.s();
                        break;
                    }
                case 2:
                    if (field.a != 12) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    } else {
                        // A fresh Device is built for every field 2 seen, so a repeated field
                        // replaces the earlier one rather than merging with it.
                        this.device = new Device();
                        this.device.read(iprot);
                        break;
                    }
                case 3:
                    if (field.a != 2) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.unavailable = iprot.c();
                        // Within this class the flag is set only here. The constructors leave it
                        // false, so unavailable is not written until it is set.
                        this.unavailableSet[0] = true;
                        break;
                    }
                default:
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    break;
            }
            iprot.g();
        }
    }

    public void write(i oprot) throws j {
        e.f.b.a.a.a("DescriptionFilter", oprot);
        if (this.sid != null) {
            oprot.a(SID_FIELD_DESC);
            oprot.a(this.sid);
            oprot.v();
        }
        if (this.device != null) {
            oprot.a(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.v();
        }
        // An unset flag is omitted even if unavailable is true, and a reader then keeps false with
        // its own flag unset.
        if (this.unavailableSet[0]) {
            oprot.a(UNAVAILABLE_FIELD_DESC);
            oprot.a(this.unavailable);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }

    @Override
    public boolean equals(Object other) {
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
                    // Set-and-false is not equal to unset, even though both hold false.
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
        y.a.a.a builder = new y.a.a.a();
        if (this.sid != null) {
            hasSid = true;
        } else {
            hasSid = false;
        }
        builder.a(hasSid);
        if (hasSid) {
            builder.a(this.sid);
        }
        if (this.device != null) {
            hasDevice = true;
        } else {
            hasDevice = false;
        }
        builder.a(hasDevice);
        if (hasDevice) {
            builder.a(this.device);
        }
        boolean unavailableIsSet = this.unavailableSet[0];
        builder.a(unavailableIsSet);
        if (!unavailableIsSet) {
            includeUnavailable = false;
        }
        if (includeUnavailable) {
            builder.a(this.unavailable);
        }
        return builder.b;
    }

    @Override
    public String toString() {
        // sid and device always appear, as "null" when missing; unavailable appears only when set.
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
     * Leaves unavailable unset.
     */
    public DescriptionFilter(String sid2, Device device2) {
        this();
        this.sid = sid2;
        this.device = device2;
    }
}
