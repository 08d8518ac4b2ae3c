/*
 * Carries a result list of DeviceServices and writes it to a Thrift protocol under the struct name
 * getAllServices_result. write emits field id 0 only when success is non-null, as a list whose
 * elements are each written by DeviceServices.write. It always ends with the field stop marker and
 * writeStructEnd.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.List;
import media.common.thrift.util.StructHelper;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;

public final class GetAllServicesResult implements Serializable
{

    public List<DeviceServices> success;

    public GetAllServicesResult()
    {
    }

    public static final TField successField = new TField("success", (byte)15, (short)0);

    public void write(TProtocol oprot) throws org.apache.thrift.TException
    {
        StructHelper.writeStructBegin("getAllServices_result",oprot);
        if (this.success != null)
        {
            oprot.writeFieldBegin(successField);
            {
                // Type byte 12 in the list header declares struct elements. The count is taken
                // from success.size() at this moment, so the list must not change while it is
                // written.
                oprot.writeListBegin(new TList((byte)12, success.size()));
                for (DeviceServices _iter7 : success)
                {
                    _iter7.write(oprot);
                }
                oprot.writeListEnd();
            }
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
