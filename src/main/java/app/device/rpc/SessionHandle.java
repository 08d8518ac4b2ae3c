/*
 * Holds a session id string. Its field constant gives the wire name sid, string type byte 11 and
 * id 1. The class defines no read or write method.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;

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

    public static final TField sidField = new TField("sid", (byte)11, (short)1);

}
