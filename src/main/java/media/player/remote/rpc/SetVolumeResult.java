package media.player.remote.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.n_2;

public final class SetVolumeResult implements Serializable {
    public static final d ueField;
    public SimplePlayerException error;

    static {
        ueField = new d("ue", (byte)12, (short)1);
    }

    public void write(final i oprot) {
        final n_2 nullStruct = new n_2("setVolume_result");
        oprot.a(nullStruct);
        // Without an error the reply is an empty struct. With one, the error is sent as field 1,
        // named "ue".
        if (error != null) {
            oprot.a(ueField);
            error.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }
}
