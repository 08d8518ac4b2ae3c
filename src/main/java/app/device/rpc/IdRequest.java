package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.l;

public final class IdRequest implements Serializable
{

    public String id;

    public IdRequest()
    {
    }

    public IdRequest(
        String id)
    {
        this();
        this.id = id;
    }

    /**
     * Type byte 11 is what read checks for id 1.
     */
    public static final d idField = new d("id", (byte)11, (short)1);

    /**
     * id is set only from id 1 with type byte 11. Otherwise it keeps its prior value, null after
     * construction, and other ids are passed to l.a.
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
                    id = iprot.s();
                } else {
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
