package media.player.remote.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.n_2;

public final class StopResult implements Serializable {
    public static final d ueField;
    public SimplePlayerException error;

    static {
        ueField = new d("ue", (byte) 12, (short) 1);
    }

    public StopResult() {
    }

    public void write(final i oprot) {
        final n_2 nullStruct = new n_2("stop_result");
        oprot.a(nullStruct);
        // error is written only when set, so a successful stop replies with an empty "stop_result"
        // struct.
        if (error != null) {
            oprot.a(StopResult.ueField);
            error.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }


}
