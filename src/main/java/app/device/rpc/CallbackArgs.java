package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.l;

public final class CallbackArgs implements Serializable
{

    /**
     * The callback to which these args should be passed.
     */
    public CallbackData callback;

    public CallbackArgs()
    {
    }

    public CallbackArgs(
        CallbackData callback)
    {
        this();
        this.callback = callback;
    }

    /**
     * The wire name is "cb", not the Java field name, so renaming either side breaks the match.
     */
    public static final d callbackField = new d("cb", (byte)12, (short)1);

    /**
     * Only id 1 with type byte 12 fills callback. Anything else is passed to l.a and leaves
     * callback as it was, possibly null.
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
                    // A fresh object each time, so a repeated id 1 replaces the earlier callback.
                    callback = new CallbackData();
                    callback.read(iprot);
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
