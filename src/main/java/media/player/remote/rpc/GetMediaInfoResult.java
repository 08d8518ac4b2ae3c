/*
 * Holds the reply to a getMediaInfo call and writes it as the Thrift struct getMediaInfo_result,
 * with the media info as field 0 or the exception as field 1. Both fields are references, so null
 * marks absence and no isset flags are needed.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

public final class GetMediaInfoResult implements Serializable {
    public static final org.apache.thrift.protocol.TField SUCCESS_FIELD_DESC = new org.apache.thrift.protocol.TField("success", (byte)12, (short)0);
    public static final org.apache.thrift.protocol.TField UE_FIELD_DESC = new org.apache.thrift.protocol.TField("ue", (byte)12, (short)1);
    
    public SimplePlayerMediaInfo success;
    public SimplePlayerException ue;
    
    public void write(final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        StructHelper.writeStructBegin("getMediaInfo_result", oprot);
        // At most one field is written: a non-null success hides ue, and with both null the struct
        // holds only the stop marker.
        if (this.success != null) {
            oprot.writeFieldBegin(GetMediaInfoResult.SUCCESS_FIELD_DESC);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }
        else if (this.ue != null) {
            oprot.writeFieldBegin(GetMediaInfoResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
