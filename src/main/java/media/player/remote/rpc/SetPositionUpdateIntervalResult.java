/*
 * Reply struct for setPositionUpdateInterval. write adds field 1, the player exception, only when
 * error is non-null and otherwise writes just the stop marker, so an empty struct means success.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class SetPositionUpdateIntervalResult implements Serializable {
    public static final TField ueField;
    /**
     * Null on success; PlayerProcessor sets it from a caught SimplePlayerException.
     */
    public SimplePlayerException error;

    static {
        ueField = new TField("ue", (byte) 12, (short) 1);
    }

    public SetPositionUpdateIntervalResult() {
    }

    public void write(final TProtocol oprot) throws org.apache.thrift.TException {
        final TStruct nullStruct = new TStruct("setPositionUpdateInterval_result");
        oprot.writeStructBegin(nullStruct);
        if (this.error != null) {
            oprot.writeFieldBegin(SetPositionUpdateIntervalResult.ueField);
            this.error.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
