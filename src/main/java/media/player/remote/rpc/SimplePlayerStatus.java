package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

/**
 * Player status snapshot. state and condition are nullable enums. mute and volume are primitives
 * whose presence lives in issetFlags.
 */
public class SimplePlayerStatus implements Serializable {
    public static final y.a.a.l.d STATE_FIELD_DESC = new y.a.a.l.d("state", (byte)8, (short)1);
    public static final y.a.a.l.d CONDITION_FIELD_DESC = new y.a.a.l.d("condition", (byte)8, (short)2);
    public static final y.a.a.l.d MUTE_FIELD_DESC = new y.a.a.l.d("mute", (byte)2, (short)3);
    public static final y.a.a.l.d VOLUME_FIELD_DESC = new y.a.a.l.d("volume", (byte)4, (short)4);
    
    public StreamType state;
    public PlaybackState condition;
    public boolean mute;
    public double volume;
    // [0]: mute is set, [1]: volume is set
    public boolean[] issetFlags;
    
    public SimplePlayerStatus() {
        this.issetFlags = new boolean[2];
    }
    
    public SimplePlayerStatus(final StreamType state, final PlaybackState condition) {
        // Calling this() allocates issetFlags. Without it, read, write, equals and toString would
        // fail on a null array.
        this();
        this.state = state;
        this.condition = condition;
    }

    /**
     * Reads until a field with code 0. Unknown ids, or known ids with a mismatched type, are
     * skipped and leave both the value and its flag unchanged. A repeated id overwrites.
     */
    public void read(final y.a.a.l.i iprot) throws y.a.a.l.j {
        iprot.t();
        while (true) {
            final y.a.a.l.d field = iprot.f();
            if (field.a == 0) {
                iprot.u();
                return;
            }
            switch (field.b) {
                case 1: {
                    if (field.a == 8) {
                        this.state = StreamType.fromValue(iprot.i());
                    }
                    else {
                        y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.a == 8) {
                        this.condition = PlaybackState.fromValue(iprot.i());
                    }
                    else {
                        y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.a == 2) {
                        this.mute = iprot.c();
                        // The flag must be set together with the value. While it is false, write
                        // and equals ignore mute.
                        this.issetFlags[0] = true;
                    }
                    else {
                        y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.a == 4) {
                        this.volume = iprot.e();
                        this.issetFlags[1] = true;
                    }
                    else {
                        y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                }
                default: {
                    y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
                    break;
                }
            }
            iprot.g();
        }
    }
    
    public void write(final y.a.a.l.i oprot) throws y.a.a.l.j {
        StructHelper.writeStructBegin("SimplePlayerStatus", oprot);
        if (this.state != null) {
            oprot.a(SimplePlayerStatus.STATE_FIELD_DESC);
            // Enums go out as their int value and come back through fromValue on read.
            oprot.a(this.state.value);
            oprot.v();
        }
        if (this.condition != null) {
            oprot.a(SimplePlayerStatus.CONDITION_FIELD_DESC);
            oprot.a(this.condition.value);
            oprot.v();
        }
        if (this.issetFlags[0]) {
            oprot.a(SimplePlayerStatus.MUTE_FIELD_DESC);
            oprot.a(this.mute);
            oprot.v();
        }
        if (this.issetFlags[1]) {
            oprot.a(SimplePlayerStatus.VOLUME_FIELD_DESC);
            oprot.a(this.volume);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof SimplePlayerStatus)) {
            return false;
        }
        final SimplePlayerStatus simplePlayerStatus = (SimplePlayerStatus)o;
        final boolean b = this.state != null;
        final boolean b2 = simplePlayerStatus.state != null;
        if ((b || b2) && (!b || !b2 || !this.state.equals(simplePlayerStatus.state))) {
            return false;
        }
        final boolean b3 = this.condition != null;
        final boolean b4 = simplePlayerStatus.condition != null;
        if ((b3 || b4) && (!b3 || !b4 || !this.condition.equals(simplePlayerStatus.condition))) {
            return false;
        }
        final boolean b5 = this.issetFlags[0];
        final boolean b6 = simplePlayerStatus.issetFlags[0];
        // If neither side has the flag set, they count as equal whatever the stored primitive
        // holds. One set and one unset differ.
        if ((b5 || b6) && (!b5 || !b6 || this.mute != simplePlayerStatus.mute)) {
            return false;
        }
        final boolean b7 = this.issetFlags[1];
        final boolean b8 = simplePlayerStatus.issetFlags[1];
        return (!b7 && !b8) || (b7 && b8 && this.volume == simplePlayerStatus.volume);
    }
    
    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals for any field values.
        return 0;
    }
    
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SimplePlayerStatus(");
        sb.append("state:");
        if (this.state == null) {
            sb.append("null");
        }
        else {
            sb.append(this.state);
        }
        sb.append(", ");
        sb.append("condition:");
        if (this.condition == null) {
            sb.append("null");
        }
        else {
            sb.append(this.condition);
        }
        // Unset primitives are left out of the text entirely, while null enums print as null.
        if (this.issetFlags[0]) {
            sb.append(", ");
            sb.append("mute:");
            sb.append(this.mute);
        }
        if (this.issetFlags[1]) {
            sb.append(", ");
            sb.append("volume:");
            sb.append(this.volume);
        }
        sb.append(")");
        return sb.toString();
    }
}
