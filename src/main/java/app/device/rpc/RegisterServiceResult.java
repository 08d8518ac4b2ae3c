/*
 * Holds a ServiceDescription result and writes it as registerService_result. The nested struct is
 * written through ServiceDescription.write as field 0, but only when success is non-null. The stop
 * marker and struct end are written in either case, so a null result goes out as an empty struct.
 */
package app.device.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;

public final class RegisterServiceResult implements Serializable
{

    public ServiceDescription success;

    public RegisterServiceResult()
    {
    }

    public static final TField successField = new TField("success", (byte)12, (short)0);

    public void write(TProtocol oprot) throws org.apache.thrift.TException
    {
        StructHelper.writeStructBegin("registerService_result",oprot);
        if (this.success != null)
        {
            oprot.writeFieldBegin(successField);
            success.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
