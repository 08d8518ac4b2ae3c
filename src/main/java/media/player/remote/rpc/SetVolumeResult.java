/*
 * Reply struct for setVolume. write always emits a struct named setVolume_result and adds field 1
 * with the player exception only when error is non-null, so a successful call sends an empty
 * struct.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class SetVolumeResult implements Serializable {
    public static final TField ueField;
    public SimplePlayerException error;

    static {
        ueField = new TField("ue", (byte)12, (short)1);
    }

    public void write(final TProtocol oprot) throws org.apache.thrift.TException {
        final TStruct nullStruct = new TStruct("setVolume_result");
        oprot.writeStructBegin(nullStruct);
        if (error != null) {
            oprot.writeFieldBegin(ueField);
            error.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
