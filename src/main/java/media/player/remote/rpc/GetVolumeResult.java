package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

/**
 * Reply to getVolume. success is a double written with type code 4, as in its descriptor.
 */
public final class GetVolumeResult implements Serializable {
    public static final y.a.a.l.d SUCCESS_FIELD_DESC = new y.a.a.l.d("success", (byte)4, (short)0);
    public static final y.a.a.l.d UE_FIELD_DESC = new y.a.a.l.d("ue", (byte)12, (short)1);
    
    public double success;
    public SimplePlayerException ue;
    public boolean[] issetFlags;
    
    public GetVolumeResult() {
        this.issetFlags = new boolean[1];
    }

    public static boolean[] issetFlagsOf(final GetVolumeResult result) {
        return result.issetFlags;
    }
    
    public void write(final y.a.a.l.i oprot) {
        StructHelper.writeStructBegin("getVolume_result", oprot);
        // A double cannot be null, so issetFlags[0] marks presence. Left unset, nothing is sent,
        // not even 0.0. Once set, ue is never written.
        if (this.issetFlags[0]) {
            oprot.a(GetVolumeResult.SUCCESS_FIELD_DESC);
            oprot.a(this.success);
            oprot.v();
        }
        else if (this.ue != null) {
            oprot.a(GetVolumeResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
}
