package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

/**
 * Reply to getPosition. success is a long written with type code 10, matching its descriptor.
 */
public final class GetPositionResult implements Serializable {
    public static final y.a.a.l.d SUCCESS_FIELD_DESC = new y.a.a.l.d("success", (byte)10, (short)0);
    public static final y.a.a.l.d UE_FIELD_DESC = new y.a.a.l.d("ue", (byte)12, (short)1);
    
    public long success;
    public SimplePlayerException ue;
    public boolean[] issetFlags;
    
    public GetPositionResult() {
        this.issetFlags = new boolean[1];
    }

    public static boolean[] issetFlagsOf(final GetPositionResult result) {
        return result.issetFlags;
    }

    public void write(final y.a.a.l.i oprot) {
        StructHelper.writeStructBegin("getPosition_result", oprot);
        // The primitive cannot be null, so issetFlags[0] carries presence. Unless it is set,
        // success is never sent. When it is set, ue is skipped.
        if (this.issetFlags[0]) {
            oprot.a(GetPositionResult.SUCCESS_FIELD_DESC);
            oprot.a(this.success);
            oprot.v();
        }
        else if (this.ue != null) {
            oprot.a(GetPositionResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
}
