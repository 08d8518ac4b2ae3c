/*
 * Holds a list of explorer id strings as a result and writes it as getAvailableExplorers_result.
 * write emits field 0 as a string list only when success is non-null. The stop marker and struct
 * end are written in every case.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.List;
import media.common.thrift.util.StructHelper;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;

public final class GetAvailableExplorersResult implements Serializable
{

    public List<String> success;

    public GetAvailableExplorersResult()
    {
    }

    public static final TField successField = new TField("success", (byte)15, (short)0);

    public void write(TProtocol oprot) throws org.apache.thrift.TException
    {
        StructHelper.writeStructBegin("getAvailableExplorers_result",oprot);
        if (this.success != null)
        {
            oprot.writeFieldBegin(successField);
            {
                // Type byte 11 declares string elements, matching the writeString call for each
                // entry. An empty list writes a header with size 0 and no elements.
                oprot.writeListBegin(new TList((byte)11, success.size()));
                for (String _iter23 : success)
                {
                    oprot.writeString(_iter23);
                }
                oprot.writeListEnd();
            }
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
