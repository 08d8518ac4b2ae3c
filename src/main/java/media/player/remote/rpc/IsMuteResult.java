/*
 * Holds the reply to an isMute call, a boolean or a SimplePlayerException, and writes it as
 * isMute_result. Because the default false cannot be told apart from a real false, issetFlags[0]
 * marks the answer as present. It has to be set, directly or via issetFlagsOf, before write is
 * called.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

public final class IsMuteResult implements Serializable {
    public static final org.apache.thrift.protocol.TField SUCCESS_FIELD_DESC = new org.apache.thrift.protocol.TField("success", (byte)2, (short)0);
    public static final org.apache.thrift.protocol.TField UE_FIELD_DESC = new org.apache.thrift.protocol.TField("ue", (byte)12, (short)1);
    
    public boolean success;
    public SimplePlayerException ue;
    public boolean[] issetFlags;
    
    public IsMuteResult() {
        this.issetFlags = new boolean[1];
    }

    /**
     * Gives access to the result's own flag array, so setting index 0 through it flags success on
     * this object.
     */
    public static boolean[] issetFlagsOf(final IsMuteResult result) {
        return result.issetFlags;
    }
    
    public void write(final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        StructHelper.writeStructBegin("isMute_result", oprot);
        // A flagged success is written whatever its value and blocks ue; an unflagged one falls
        // through to the exception check.
        if (this.issetFlags[0]) {
            oprot.writeFieldBegin(IsMuteResult.SUCCESS_FIELD_DESC);
            oprot.writeBool(this.success);
            oprot.writeFieldEnd();
        }
        else if (this.ue != null) {
            oprot.writeFieldBegin(IsMuteResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
