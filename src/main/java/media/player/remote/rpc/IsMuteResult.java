package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

/**
 * Reply to isMute. success is a boolean written with type code 2.
 */
public final class IsMuteResult implements Serializable {
    public static final y.a.a.l.d SUCCESS_FIELD_DESC = new y.a.a.l.d("success", (byte)2, (short)0);
    public static final y.a.a.l.d UE_FIELD_DESC = new y.a.a.l.d("ue", (byte)12, (short)1);
    
    public boolean success;
    public SimplePlayerException ue;
    public boolean[] issetFlags;
    
    public IsMuteResult() {
        this.issetFlags = new boolean[1];
    }

    public static boolean[] issetFlagsOf(final IsMuteResult result) {
        return result.issetFlags;
    }
    
    public void write(final y.a.a.l.i oprot) throws y.a.a.l.j {
        StructHelper.writeStructBegin("isMute_result", oprot);
        // False and unset look alike on a boolean, so issetFlags[0] marks presence. Set it even
        // when the answer is false. When it is set, ue is not written.
        if (this.issetFlags[0]) {
            oprot.a(IsMuteResult.SUCCESS_FIELD_DESC);
            oprot.a(this.success);
            oprot.v();
        }
        else if (this.ue != null) {
            oprot.a(IsMuteResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
}
