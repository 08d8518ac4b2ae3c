package media.player.remote.rpc;

import java.io.Serializable;

public final class SeekRequest implements Serializable {
    public static final y.a.a.l.d seekModeKey = new y.a.a.l.d("seekMode", (byte)8, (short)1);
    public static final y.a.a.l.d positionMillisecondsKey = new y.a.a.l.d("positionMilliseconds", (byte)10, (short)2);
    // set flags for primitive fields: [0] = positionMilliseconds
    public boolean[] setFlags;
    public ToggleState seekMode;
    public long positionMilliseconds;

    /**
     * Fields may arrive in any order. If they are missing, seekMode stays null and
     * positionMilliseconds stays 0 with setFlags[0] false.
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
                if(tfield.a == 8)
                {
                    // This type code 8 check must match seekModeKey. Whatever fromValue returns is
                    // stored without a further check.
                    seekMode = ToggleState.fromValue(iprot.i());
                } else
                {
                    y.a.a.l.l.a(iprot, tfield.a, 0x7fffffff);
                }
                break;

            case 2: // '\002'
                if(tfield.a == 10)
                {
                    positionMilliseconds = iprot.j();
                    // Without this flag, a sent 0 and a missing position would look the same.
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

    public SeekRequest()
    {
        setFlags = new boolean[1];
    }

    public SeekRequest(ToggleState seekMode, long positionMilliseconds)
    {
        setFlags = new boolean[1];
        this.seekMode = seekMode;
        this.positionMilliseconds = positionMilliseconds;
        setFlags[0] = true;
    }
}
