package media.player.remote.rpc;

import media.common.protocol.util.StructHelper;
import java.io.Serializable;

public final class SetPlayerStyleResult implements Serializable {
    public static final y.a.a.l.d ueKey = new y.a.a.l.d("ue", (byte)12, (short)1);
    public SimplePlayerException ue;

    public void write(y.a.a.l.i oprot)
    {
        StructHelper.beginStruct("setPlayerStyle_result", oprot);
        // ue is optional. When it is null, no field is written before the closing calls.
        if(ue != null)
        {
            oprot.a(ueKey);
            ue.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
}
