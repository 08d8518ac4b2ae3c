/*
 * Holds the reply to a getDuration call, either a 64-bit duration or a SimplePlayerException, and
 * writes it as the Thrift struct getDuration_result. A primitive long cannot be null, so
 * issetFlags[0] records whether success was filled in. The caller must set that flag, directly or
 * through issetFlagsOf, before write, or the duration is left out.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

public final class GetDurationResult implements Serializable {
    public static final org.apache.thrift.protocol.TField SUCCESS_FIELD_DESC = new org.apache.thrift.protocol.TField("success", (byte)10, (short)0);
    public static final org.apache.thrift.protocol.TField UE_FIELD_DESC = new org.apache.thrift.protocol.TField("ue", (byte)12, (short)1);
    
    public long success;
    public SimplePlayerException ue;
    public boolean[] issetFlags;
    
    public GetDurationResult() {
        this.issetFlags = new boolean[1];
    }

    /**
     * Returns the live array, not a copy, so setting element 0 through it marks success as present
     * on this very result.
     */
    public static boolean[] issetFlagsOf(final GetDurationResult result) {
        return result.issetFlags;
    }
    
    public void write(final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        StructHelper.writeStructBegin("getDuration_result", oprot);
        // Success wins: with the flag set, ue is never written even if non-null, and with neither
        // present only the stop marker goes out.
        if (this.issetFlags[0]) {
            oprot.writeFieldBegin(GetDurationResult.SUCCESS_FIELD_DESC);
            oprot.writeI64(this.success);
            oprot.writeFieldEnd();
        }
        else if (this.ue != null) {
            oprot.writeFieldBegin(GetDurationResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
