/*
 * Snapshot of player status carried as a Thrift struct with four optional fields: two enum values
 * sent as i32 codes (ids 1 and 2), then the primitive mute flag and volume (ids 3 and 4). The
 * reference fields use null for absence, while the two primitives rely on issetFlags, which read
 * sets and which write, equals and toString all check. A caller who fills mute or volume by hand
 * must also set the matching flag, or the value is neither sent, compared nor printed.
 * StatusChangedClient sends this struct inside its notification, and GetStatusResult returns it.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

public class SimplePlayerStatus implements Serializable {
    /**
     * Type 8 is Thrift I32, used for both enum codes; mute uses 2 (BOOL) and volume 4 (DOUBLE),
     * and ids 1 to 4 must match those checked in read.
     */
    public static final org.apache.thrift.protocol.TField STATE_FIELD_DESC = new org.apache.thrift.protocol.TField("state", (byte)8, (short)1);
    public static final org.apache.thrift.protocol.TField CONDITION_FIELD_DESC = new org.apache.thrift.protocol.TField("condition", (byte)8, (short)2);
    public static final org.apache.thrift.protocol.TField MUTE_FIELD_DESC = new org.apache.thrift.protocol.TField("mute", (byte)2, (short)3);
    public static final org.apache.thrift.protocol.TField VOLUME_FIELD_DESC = new org.apache.thrift.protocol.TField("volume", (byte)4, (short)4);
    
    /**
     * Written as field 1 through its value field; null means it is left out.
     */
    public StreamType state;
    /**
     * Written as field 2 through its value field; null means it is left out.
     */
    public PlaybackState condition;
    public boolean mute;
    public double volume;
    // [0]: mute is set, [1]: volume is set
    public boolean[] issetFlags;
    
    /**
     * Both flags start false, so a fresh instance writes neither mute nor volume until they are
     * set.
     */
    public SimplePlayerStatus() {
        this.issetFlags = new boolean[2];
    }
    
    /**
     * Sets only the two enum fields; mute and volume stay unflagged, and therefore unsent, until
     * their flags are set.
     */
    public SimplePlayerStatus(final StreamType state, final PlaybackState condition) {
        this();
        this.state = state;
        this.condition = condition;
    }

    /**
     * Decodes one struct until STOP (type 0), dispatching on field id and skipping mismatched
     * types and unknown ids. A flag is set only when its primitive is actually read, so input
     * without field 3 leaves issetFlags[0] as it was.
     */
    public void read(final org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1: {
                    if (field.type == 8) {
                        // The i32 code goes through StreamType.fromValue, and whatever that
                        // returns is stored as it is.
                        this.state = StreamType.fromValue(iprot.readI32());
                    }
                    else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == 8) {
                        // The code goes through PlaybackState.fromValue, and its return value is
                        // stored unchanged.
                        this.condition = PlaybackState.fromValue(iprot.readI32());
                    }
                    else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == 2) {
                        this.mute = iprot.readBool();
                        // The flag is raised together with the value so that write, equals and
                        // toString treat mute as present.
                        this.issetFlags[0] = true;
                    }
                    else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == 4) {
                        this.volume = iprot.readDouble();
                        // Marks volume present; without this, write would drop the decoded volume.
                        this.issetFlags[1] = true;
                    }
                    else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                default: {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                }
            }
            iprot.readFieldEnd();
        }
    }
    
    /**
     * Emits the present fields in id order, with references when non-null and primitives when
     * flagged; e.g. state set, condition null, mute flagged and volume unflagged writes fields 1
     * and 3, then STOP.
     */
    public void write(final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        StructHelper.writeStructBegin("SimplePlayerStatus", oprot);
        if (this.state != null) {
            oprot.writeFieldBegin(SimplePlayerStatus.STATE_FIELD_DESC);
            oprot.writeI32(this.state.value);
            oprot.writeFieldEnd();
        }
        if (this.condition != null) {
            oprot.writeFieldBegin(SimplePlayerStatus.CONDITION_FIELD_DESC);
            oprot.writeI32(this.condition.value);
            oprot.writeFieldEnd();
        }
        if (this.issetFlags[0]) {
            oprot.writeFieldBegin(SimplePlayerStatus.MUTE_FIELD_DESC);
            oprot.writeBool(this.mute);
            oprot.writeFieldEnd();
        }
        if (this.issetFlags[1]) {
            oprot.writeFieldBegin(SimplePlayerStatus.VOLUME_FIELD_DESC);
            oprot.writeDouble(this.volume);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    /**
     * Compares presence first and then the value for each field; for the primitives, presence
     * comes from issetFlags, so two instances that store different volumes but both leave them
     * unflagged are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof SimplePlayerStatus)) {
            return false;
        }
        final SimplePlayerStatus simplePlayerStatus = (SimplePlayerStatus)o;
        final boolean thisHasState = this.state != null;
        final boolean thatHasState = simplePlayerStatus.state != null;
        if ((thisHasState || thatHasState) && (!thisHasState || !thatHasState || !this.state.equals(simplePlayerStatus.state))) {
            return false;
        }
        final boolean thisHasCondition = this.condition != null;
        final boolean thatHasCondition = simplePlayerStatus.condition != null;
        if ((thisHasCondition || thatHasCondition) && (!thisHasCondition || !thatHasCondition || !this.condition.equals(simplePlayerStatus.condition))) {
            return false;
        }
        final boolean thisHasMute = this.issetFlags[0];
        final boolean thatHasMute = simplePlayerStatus.issetFlags[0];
        // Mute counts as a mismatch when only one side flags it, or both flag it with different
        // values.
        if ((thisHasMute || thatHasMute) && (!thisHasMute || !thatHasMute || this.mute != simplePlayerStatus.mute)) {
            return false;
        }
        final boolean thisHasVolume = this.issetFlags[1];
        final boolean thatHasVolume = simplePlayerStatus.issetFlags[1];
        // Volume is compared with ==, so two NaN volumes never match while 0.0 and -0.0 do.
        return (!thisHasVolume && !thatHasVolume) || (thisHasVolume && thatHasVolume && this.volume == simplePlayerStatus.volume);
    }
    
    /**
     * The constant hash keeps every pair of equal instances hashing alike.
     */
    @Override
    public int hashCode() {
        return 0;
    }
    
    /**
     * State and condition are always printed, null included, while mute and volume appear only
     * when flagged, e.g. SimplePlayerStatus(state:null, condition:null, mute:true).
     */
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
