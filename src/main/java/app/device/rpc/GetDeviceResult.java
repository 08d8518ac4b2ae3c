package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.j;

/**
 * Reply wrapper for getDevice. A null success writes the struct with no field 0.
 */
public final class GetDeviceResult implements Serializable {
    public static final d SUCCESS_FIELD_DESC = new d("success", (byte) 12, (short) 0);
    public Device success;

    public void write(i oprot) throws j {
        e.f.b.a.a.a("getDevice_result", oprot);
        if (this.success != null) {
            oprot.a(SUCCESS_FIELD_DESC);
            this.success.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
}
