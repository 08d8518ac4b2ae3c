package media.player.remote.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.n_2;

public final class SetPositionUpdateIntervalResult implements Serializable {
    public static final d ueField;
    public SimplePlayerException error;

    static {
        // The descriptor is named "ue" with id 1, even though the field here is error.
        ueField = new d("ue", (byte) 12, (short) 1);
    }

    public SetPositionUpdateIntervalResult() {
    }

    public void write(final i oprot) {
        final n_2 nullStruct = new n_2("setPositionUpdateInterval_result");
        oprot.a(nullStruct);
        // error is written only when set, so a successful call produces a struct with no fields.
        if (this.error != null) {
            oprot.a(SetPositionUpdateIntervalResult.ueField);
            this.error.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
}
