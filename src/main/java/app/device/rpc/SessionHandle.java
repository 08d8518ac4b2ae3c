package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;

public final class SessionHandle implements Serializable
{

    /**
     * The session id.
     */
    public String sid;

    public SessionHandle()
    {
    }

    public SessionHandle(
        String sid)
    {
        this();
        this.sid = sid;
    }

    /**
     * Id 1 with type byte 11, the byte paired with string reads elsewhere.
     */
    public static final d sidField = new d("sid", (byte)11, (short)1);

}
