/*
 * Serializes the getDevicesAndAllExplorerRoutes reply, sending its Device list as list field 0
 * whose entries are structs; a null list leaves only the stop marker. Only writing is provided.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.List;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;

public final class GetDevicesAndAllExplorerRoutesResult implements Serializable {
    public static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short) 0);
    public List<Device> success;

    public void write(TProtocol oprot) throws org.apache.thrift.TException {
        media.common.thrift.util.StructHelper.writeStructBegin("getDevicesAndAllExplorerRoutes_result", oprot);
        if (this.success != null) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            // The header carries the current size, e.g. 2 for two devices, followed by each
            // device's own struct encoding in list order.
            oprot.writeListBegin(new TList((byte) 12, this.success.size()));
            for (Device device : this.success) {
                device.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
