/*
 * Holds the reply to a getPosition call, either a 64-bit position or a SimplePlayerException, and
 * writes it as getPosition_result. Since success is a primitive long whose default 0 is also a
 * valid position, issetFlags[0] is what marks it present. That flag has to be set, directly or via
 * issetFlagsOf, before write runs.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

public final class GetPositionResult implements Serializable {
    public static final org.apache.thrift.protocol.TField SUCCESS_FIELD_DESC = new org.apache.thrift.protocol.TField("success", (byte)10, (short)0);
    public static final org.apache.thrift.protocol.TField UE_FIELD_DESC = new org.apache.thrift.protocol.TField("ue", (byte)12, (short)1);
    
    public long success;
    public SimplePlayerException ue;
    public boolean[] issetFlags;
    
    public GetPositionResult() {
        this.issetFlags = new boolean[1];
    }

    /**
     * Hands out the result's own flag array, so a write to element 0 through it marks success as
     * set on this instance.
     */
    public static boolean[] issetFlagsOf(final GetPositionResult result) {
        return result.issetFlags;
    }

    public void write(final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        StructHelper.writeStructBegin("getPosition_result", oprot);
        // An unflagged success is skipped even when non-zero; ue is written only when the flag is
        // clear, and neither gives an empty struct.
        if (this.issetFlags[0]) {
            oprot.writeFieldBegin(GetPositionResult.SUCCESS_FIELD_DESC);
            oprot.writeI64(this.success);
            oprot.writeFieldEnd();
        }
        else if (this.ue != null) {
            oprot.writeFieldBegin(GetPositionResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
