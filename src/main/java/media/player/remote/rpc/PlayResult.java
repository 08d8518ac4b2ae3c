package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

/**
 * Reply to play, carrying only ue. With ue null, the struct is written with no fields.
 */
public final class PlayResult implements Serializable {
    public static final y.a.a.l.d UE_FIELD_DESC;
    
    public SimplePlayerException ue;
    
    public void write(final y.a.a.l.i oprot) {
        StructHelper.writeStructBegin("play_result", oprot);
        if (this.ue != null) {
            oprot.a(PlayResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
    
    static {
        UE_FIELD_DESC = new y.a.a.l.d("ue", (byte)12, (short)1);
    }
}
