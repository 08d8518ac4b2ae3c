package media.player.remote.rpc;

import app.device.rpc.CallbackData;
import java.io.Serializable;

public final class RegisterCallbackRequest implements Serializable {
    public static final y.a.a.l.d cbKey = new y.a.a.l.d("cb", (byte)12, (short)1);
    public CallbackData cb;

    /**
     * Nothing runs after the loop, so cb stays null when field 1 is missing or arrives with a type
     * code other than 12.
     */
    public void read(y.a.a.l.i iprot)
    {
        iprot.t();
        do
        {
            y.a.a.l.d tfield = iprot.f();
            if(tfield.a == 0)
                break;
            switch(tfield.b)
            {
            case 1: // '\001'
                if(tfield.a == 12)
                {
                    // A repeated field 1 replaces the earlier cb.
                    cb = new CallbackData();
                    cb.read(iprot);
                } else
                {
                    y.a.a.l.l.a(iprot, tfield.a, 0x7fffffff);
                }
                break;

            default:
                y.a.a.l.l.a(iprot, tfield.a, 0x7fffffff);
                break;
            }
            iprot.g();
        } while(true);
        iprot.u();
    }

    public RegisterCallbackRequest()
    {
    }

    public RegisterCallbackRequest(CallbackData cb)
    {
        this.cb = cb;
    }
}
