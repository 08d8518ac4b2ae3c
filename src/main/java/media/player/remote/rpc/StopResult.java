/*
 * Reply struct for stop. write emits field 1, named ue on the wire though the Java field is error,
 * only when a player exception is set. Otherwise the struct holds just the stop marker, which
 * signals success.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class StopResult implements Serializable {
    public static final TField ueField;
    public SimplePlayerException error;

    static {
        ueField = new TField("ue", (byte) 12, (short) 1);
    }

    public StopResult() {
    }

    public void write(final TProtocol oprot) throws org.apache.thrift.TException {
        final TStruct nullStruct = new TStruct("stop_result");
        oprot.writeStructBegin(nullStruct);
        if (error != null) {
            oprot.writeFieldBegin(StopResult.ueField);
            error.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }


}
