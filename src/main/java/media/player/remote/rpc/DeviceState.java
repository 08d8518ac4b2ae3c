package media.player.remote.rpc;

import java.io.Serializable;

/**
 * read keeps a field only when both its id and type code match the key constants above, so change
 * the two together.
 */
public final class DeviceState implements Serializable {
    public static final y.a.a.l.d deviceUuidKey = new y.a.a.l.d("deviceUuid", (byte)11, (short)1);
    public static final y.a.a.l.d statusKey = new y.a.a.l.d("status", (byte)12, (short)2);
    public static final y.a.a.l.d positionKey = new y.a.a.l.d("position", (byte)10, (short)3);
    public String deviceUuid;
    public SimplePlayerStatus status;
    // set flags for primitive fields: [0] = position
    public boolean setFlags[];
    public long position;

    public void read(y.a.a.l.i iprot)
        throws y.a.a.l.j
    {
        iprot.t();
        do
        {
            y.a.a.l.d tfield = iprot.f();
            // Type code 0 ends the loop. Unknown ids, and known ids with another type code, leave
            // the fields unchanged.
            if(tfield.a == 0)
                break;
            switch(tfield.b)
            {
            case 1: // '\001'
                if(tfield.a == 11)
                {
                    deviceUuid = iprot.s();
                } else
                {
                    y.a.a.l.l.a(iprot, tfield.a, 0x7fffffff);
                }
                break;

            case 2: // '\002'
                if(tfield.a == 12)
                {
                    // A repeated field 2 builds a new status that replaces the earlier one.
                    status = new SimplePlayerStatus();
                    status.read(iprot);
                } else
                {
                    y.a.a.l.l.a(iprot, tfield.a, 0x7fffffff);
                }
                break;

            case 3: // '\003'
                if(tfield.a == 10)
                {
                    position = iprot.j();
                    // position is primitive, so this flag is the only way to tell a missing
                    // position from 0.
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

    public DeviceState()
    {
        setFlags = new boolean[1];
    }

    public DeviceState(String deviceUuid, SimplePlayerStatus status, long position)
    {
        setFlags = new boolean[1];
        this.deviceUuid = deviceUuid;
        this.status = status;
        this.position = position;
        setFlags[0] = true;
    }
}
