package app.device.rpc;

import java.io.Serializable;
import app.util.StringFormatter;
import y.a.a.l.d;
import y.a.a.l.i;

public final class GetAppIdResult implements Serializable
{

    public String success;

    public GetAppIdResult()
    {
    }

    public static final d successField = new d("success", (byte)11, (short)0);

    /**
     * A null success writes no field. The calls after the block still run, so the write always
     * ends the same way.
     */
    public void write(i oprot)
    {
        StringFormatter.format("getAppId_result",oprot);
        if (this.success != null)
        {
            oprot.a(successField);
            oprot.a(success);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }

}
