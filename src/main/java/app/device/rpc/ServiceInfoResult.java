package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;

public final class ServiceInfoResult implements Serializable
{

    public ServiceDescription success;

    public ServiceInfoResult()
    {
    }

    /**
     * Id 0 with type byte 12, the success slot shared by the result classes.
     */
    public static final d successField = new d("success", (byte)12, (short)0);

}
