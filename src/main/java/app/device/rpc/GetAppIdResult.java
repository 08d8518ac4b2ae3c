/*
 * Holds a string result and writes it to a Thrift protocol as getAppId_result. Field 0 is written
 * only when success is non-null. The stop marker and struct end follow in every case, so a null
 * result yields a struct with no fields.
 */
package app.device.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;

public final class GetAppIdResult implements Serializable
{

    public String success;

    public GetAppIdResult()
    {
    }

    public static final TField successField = new TField("success", (byte)11, (short)0);

    public void write(TProtocol oprot) throws org.apache.thrift.TException
    {
        StructHelper.writeStructBegin("getAppId_result",oprot);
        if (this.success != null)
        {
            oprot.writeFieldBegin(successField);
            oprot.writeString(success);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
