package media.player.remote.rpc;

import java.io.Serializable;

public final class SetPlayerStyleRequest implements Serializable {
    public static final y.a.a.l.d styleJsonKey = new y.a.a.l.d("styleJson", (byte)11, (short)1);
    public String styleJson;

    /**
     * styleJson is kept as the raw string and is not parsed here. It stays null when missing or
     * sent with a type code other than 11.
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
                if(tfield.a == 11)
                {
                    styleJson = iprot.s();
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

    public SetPlayerStyleRequest()
    {
    }

    public SetPlayerStyleRequest(String styleJson)
    {
        this.styleJson = styleJson;
    }
}
