package media.player.remote.rpc;

import java.io.Serializable;

/**
 * Arguments of the mime-type call: one string field with id 1.
 */
public final class MimeTypeArgs implements Serializable {
    public static final y.a.a.l.d MIME_TYPE_FIELD_DESC;
    public String mimeType;

    public MimeTypeArgs() {
    }

    public MimeTypeArgs(final String mimeType) {
        this.mimeType = mimeType;
    }
    
    public void read(final y.a.a.l.i iprot) {
        iprot.t();
        while (true) {
            final y.a.a.l.d field = iprot.f();
            if (field.a == 0) {
                iprot.u();
                return;
            }
            // Any other id, or id 1 with a type other than 11, is skipped. mimeType then keeps its
            // previous value, which is null if it was never read.
            if (field.b != 1) {
                y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
            }
            else if (field.a == 11) {
                this.mimeType = iprot.s();
            }
            else {
                y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
            }
            iprot.g();
        }
    }
    
    static {
        MIME_TYPE_FIELD_DESC = new y.a.a.l.d("mimeType", (byte)11, (short)1);
    }
}
