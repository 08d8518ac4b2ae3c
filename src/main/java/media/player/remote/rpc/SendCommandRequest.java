package media.player.remote.rpc;

import java.io.Serializable;

public final class SendCommandRequest implements Serializable {
    public static final y.a.a.l.d commandKey = new y.a.a.l.d("command", (byte)11, (short)1);
    public String command;

    /**
     * command stays null when field 1 is missing or arrives with a type code other than 11.
     * Nothing after the loop rejects that.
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
                    // A repeated field 1 overwrites the earlier command.
                    command = iprot.s();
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

    public SendCommandRequest()
    {
    }

    public SendCommandRequest(String command)
    {
        this.command = command;
    }
}
