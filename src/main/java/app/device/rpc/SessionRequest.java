package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.l;

public final class SessionRequest implements Serializable
{

    /**
     * The session id.
     */
    public String sid;

    public SessionRequest()
    {
    }

    public SessionRequest(
        String sid)
    {
        this();
        this.sid = sid;
    }

    /**
     * Type byte 11 is what read checks before calling iprot.s().
     */
    public static final d sidField = new d("sid", (byte)11, (short)1);

    /**
     * sid is set only from id 1 with type byte 11. A missing field leaves it null, and a repeated
     * field keeps the last value.
     */
    public void read(i iprot)
    {
        d __field;
        iprot.t();
        while (true)
        {
            __field = iprot.f();
            if (__field.a == 0) {
                break;
            }
            switch (__field.b)
            {
            case 1:
                if (__field.a == 11)
                {
                    sid = iprot.s();
                } else {
                    // A non-string type for id 1 is passed to l.a and sid is not touched.
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
			default:
                    l.a(iprot, __field.a, 2147483647);
                break;
            }
            iprot.g();
        }
        iprot.u();
    }
}
