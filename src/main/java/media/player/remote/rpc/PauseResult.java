/*
 * Reply struct pause_result for a call with no return value, carrying only an optional
 * SimplePlayerException in field 1.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

public final class PauseResult implements Serializable {
    public static final org.apache.thrift.protocol.TField UE_FIELD_DESC;
    
    public SimplePlayerException ue;
    
    public void write(final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        StructHelper.writeStructBegin("pause_result", oprot);
        // With ue null, an empty struct is written, meaning no exception was raised.
        if (this.ue != null) {
            oprot.writeFieldBegin(PauseResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    static {
        UE_FIELD_DESC = new org.apache.thrift.protocol.TField("ue", (byte)12, (short)1);
    }
}
