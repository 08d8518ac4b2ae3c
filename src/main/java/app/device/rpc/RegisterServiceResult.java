package app.device.rpc;

import java.io.Serializable;
import app.util.StringFormatter;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.j;

public final class RegisterServiceResult implements Serializable
{

    public ServiceDescription success;

    public RegisterServiceResult()
    {
    }

    /**
     * Id 0 is the success slot in every result class here.
     */
    public static final d successField = new d("success", (byte)12, (short)0);

    public void write(i oprot) throws j
    {
        StringFormatter.format("registerService_result",oprot);
        // A null success writes no field at all. The calls after this block run either way.
        if (this.success != null)
        {
            oprot.a(successField);
            success.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }

}
