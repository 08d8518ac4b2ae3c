package app.device.rpc;

import java.io.Serializable;
import java.util.List;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.j;

public final class GetDevicesAndAllExplorerRoutesResult implements Serializable {
    /**
     * A null list omits field 0, while an empty list writes it with size 0.
     */
    public static final d SUCCESS_FIELD_DESC = new d("success", (byte) 15, (short) 0);
    public List<Device> success;

    public void write(i oprot) throws j {
        e.f.b.a.a.a("getDevicesAndAllExplorerRoutes_result", oprot);
        if (this.success != null) {
            oprot.a(SUCCESS_FIELD_DESC);
            oprot.a(new f((byte) 12, this.success.size()));
            // Every element must be non-null, since each is written directly.
            for (Device device : this.success) {
                device.write(oprot);
            }
            oprot.x();
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
}
