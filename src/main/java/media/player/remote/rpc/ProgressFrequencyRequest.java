package media.player.remote.rpc;

import java.io.Serializable;

public final class ProgressFrequencyRequest implements Serializable {
    public static final y.a.a.l.d freqMsKey = new y.a.a.l.d("freqMs", (byte)10, (short)1);
    // set flags for primitive fields: [0] = freqMs
    public boolean[] setFlags;
    public long freqMs;

    /**
     * freqMs is stored without a range check, so 0 or negative values pass through. setFlags[0]
     * separates a sent 0 from a missing field.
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
                if(tfield.a == 10)
                {
                    freqMs = iprot.j();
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

    public ProgressFrequencyRequest()
    {
        setFlags = new boolean[1];
    }

    /**
     * This marks freqMs as set, so passing 0 here differs from the no-argument constructor.
     */
    public ProgressFrequencyRequest(long freqMs)
    {
        setFlags = new boolean[1];
        this.freqMs = freqMs;
        setFlags[0] = true;
    }
}
