/*
 * Serializes the getDevice reply, sending the Device as struct field 0 when it is non-null; a null
 * success yields a struct holding only the stop marker. Only writing is provided.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;

public final class GetDeviceResult implements Serializable {
    public static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
    public Device success;

    public void write(TProtocol oprot) throws org.apache.thrift.TException {
        media.common.thrift.util.StructHelper.writeStructBegin("getDevice_result", oprot);
        if (this.success != null) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
