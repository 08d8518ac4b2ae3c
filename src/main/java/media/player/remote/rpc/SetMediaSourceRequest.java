package media.player.remote.rpc;

import java.io.Serializable;

public final class SetMediaSourceRequest implements Serializable {
    public static final y.a.a.l.d sourceKey = new y.a.a.l.d("source", (byte)11, (short)1);
    public static final y.a.a.l.d metadataJsonKey = new y.a.a.l.d("metadataJson", (byte)11, (short)2);
    public static final y.a.a.l.d autoPlayKey = new y.a.a.l.d("autoPlay", (byte)2, (short)3);
    public static final y.a.a.l.d playInBgKey = new y.a.a.l.d("playInBg", (byte)2, (short)4);
    public static final y.a.a.l.d infoKey = new y.a.a.l.d("info", (byte)11, (short)5);
    // set flags for primitive fields: [0] = autoPlay, [1] = playInBg
    public boolean[] setFlags;
    public String source;
    public String metadataJson;
    public boolean autoPlay;
    public boolean playInBg;
    public String info;

    /**
     * The three strings stay null when missing. The two booleans stay false, so only setFlags
     * tells a sent false from a missing one.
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
                if(tfield.a == 11)
                {
                    source = iprot.s();
                } else
                {
                    y.a.a.l.l.a(iprot, tfield.a, 0x7fffffff);
                }
                break;

            case 2: // '\002'
                if(tfield.a == 11)
                {
                    metadataJson = iprot.s();
                } else
                {
                    y.a.a.l.l.a(iprot, tfield.a, 0x7fffffff);
                }
                break;

            case 3: // '\003'
                // Type code 2 must match autoPlayKey and playInBgKey. A boolean sent with another
                // code is not stored and its flag stays false.
                if(tfield.a == 2)
                {
                    autoPlay = iprot.c();
                    setFlags[0] = true;
                } else
                {
                    y.a.a.l.l.a(iprot, tfield.a, 0x7fffffff);
                }
                break;

            case 4: // '\004'
                if(tfield.a == 2)
                {
                    playInBg = iprot.c();
                    // Index 1 belongs to playInBg. Swapping the index with case 3 would misreport
                    // which boolean arrived.
                    setFlags[1] = true;
                } else
                {
                    y.a.a.l.l.a(iprot, tfield.a, 0x7fffffff);
                }
                break;

            case 5: // '\005'
                if(tfield.a == 11)
                {
                    info = iprot.s();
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

    public SetMediaSourceRequest()
    {
        setFlags = new boolean[2];
    }

    /**
     * Both flags are set here, so a request built this way always reports autoPlay and playInBg as
     * present, even when false.
     */
    public SetMediaSourceRequest(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info)
    {
        setFlags = new boolean[2];
        this.source = source;
        this.metadataJson = metadataJson;
        this.autoPlay = autoPlay;
        setFlags[0] = true;
        this.playInBg = playInBg;
        setFlags[1] = true;
        this.info = info;
    }
}
