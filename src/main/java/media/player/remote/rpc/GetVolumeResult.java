/*
 * Holds the reply to a getVolume call, a double volume or a SimplePlayerException, and writes it
 * as getVolume_result. Because a double has no null, issetFlags[0] tells write whether success
 * holds a real value. Set that flag, directly or via issetFlagsOf, after filling success, or the
 * volume is dropped from the reply.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

public final class GetVolumeResult implements Serializable {
    public static final org.apache.thrift.protocol.TField SUCCESS_FIELD_DESC = new org.apache.thrift.protocol.TField("success", (byte)4, (short)0);
    public static final org.apache.thrift.protocol.TField UE_FIELD_DESC = new org.apache.thrift.protocol.TField("ue", (byte)12, (short)1);
    
    public double success;
    public SimplePlayerException ue;
    public boolean[] issetFlags;
    
    public GetVolumeResult() {
        this.issetFlags = new boolean[1];
    }

    /**
     * Returns the instance's own flag array rather than a copy, so setting element 0 through it
     * takes effect on this result.
     */
    public static boolean[] issetFlagsOf(final GetVolumeResult result) {
        return result.issetFlags;
    }
    
    public void write(final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        StructHelper.writeStructBegin("getVolume_result", oprot);
        // The flag decides, not the value: a volume of 0.0 with the flag set is written, while a
        // flagged success always hides ue.
        if (this.issetFlags[0]) {
            oprot.writeFieldBegin(GetVolumeResult.SUCCESS_FIELD_DESC);
            oprot.writeDouble(this.success);
            oprot.writeFieldEnd();
        }
        else if (this.ue != null) {
            oprot.writeFieldBegin(GetVolumeResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
