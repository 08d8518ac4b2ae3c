/*
 * Encodes a sendCommand reply that holds at most one SimplePlayerException under id 1. A null ue
 * produces an empty struct with only the stop marker.
 */
package media.player.remote.rpc;

import media.common.thrift.util.StructHelper;
import java.io.Serializable;

public final class SendCommandResult implements Serializable {
    public static final org.apache.thrift.protocol.TField ueKey = new org.apache.thrift.protocol.TField("ue", (byte)12, (short)1);
    public SimplePlayerException ue;

    public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException
    {
        StructHelper.writeStructBegin("sendCommand_result", oprot);
        if(ue != null)
        {
            oprot.writeFieldBegin(ueKey);
            ue.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
