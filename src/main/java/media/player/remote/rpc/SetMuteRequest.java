package media.player.remote.rpc;

import java.io.Serializable;

public final class SetMuteRequest implements Serializable {
    public static final y.a.a.l.d muteKey = new y.a.a.l.d("mute", (byte)2, (short)1);
    // set flags for primitive fields: [0] = mute
    public boolean[] setFlags;
    public boolean mute;

    /**
     * mute stays false with setFlags[0] false when field 1 is missing or not type code 2. Check
     * the flag before trusting false.
     */
    public void read(y.a.a.l.i iprot)
        throws y.a.a.l.j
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
                if(tfield.a == 2)
                {
                    mute = iprot.c();
                    setFlags[0] = true;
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

    public SetMuteRequest()
    {
        setFlags = new boolean[1];
    }

    /**
     * This marks mute as set even when false, unlike the no-argument constructor.
     */
    public SetMuteRequest(boolean mute)
    {
        setFlags = new boolean[1];
        this.mute = mute;
        setFlags[0] = true;
    }
}
