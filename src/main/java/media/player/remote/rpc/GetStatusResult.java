package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

/**
 * Reply to getStatus. If both fields are set, only success is written. If neither is set, the
 * struct goes out with no fields.
 */
public final class GetStatusResult implements Serializable {
    public static final y.a.a.l.d SUCCESS_FIELD_DESC = new y.a.a.l.d("success", (byte)12, (short)0);
    public static final y.a.a.l.d UE_FIELD_DESC = new y.a.a.l.d("ue", (byte)12, (short)1);
    
    public SimplePlayerStatus success;
    public SimplePlayerException ue;
    
    public void write(final y.a.a.l.i oprot) throws y.a.a.l.j {
        StructHelper.writeStructBegin("getStatus_result", oprot);
        if (this.success != null) {
            oprot.a(GetStatusResult.SUCCESS_FIELD_DESC);
            this.success.write(oprot);
            oprot.v();
        }
        else if (this.ue != null) {
            oprot.a(GetStatusResult.UE_FIELD_DESC);
            this.ue.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
}
