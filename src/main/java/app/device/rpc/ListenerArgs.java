package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.l;

public final class ListenerArgs implements Serializable
{

    /**
     * The listener to which these args should be passed.
     */
    public CallbackData listener;

    public ListenerArgs()
    {
    }

    public ListenerArgs(
        CallbackData listener)
    {
        this();
        this.listener = listener;
    }

    /**
     * Type byte 12 is the same byte the read check below expects for id 1.
     */
    public static final d listenerField = new d("listener", (byte)12, (short)1);

    /**
     * Only id 1 with type byte 12 fills listener. Other ids are passed to l.a, and an absent field
     * leaves listener null.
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
                if (__field.a == 12)
                {
                    // A fresh object per occurrence, so the last id 1 field wins.
                    listener = new CallbackData();
                    listener.read(iprot);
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
