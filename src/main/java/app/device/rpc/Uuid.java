package app.device.rpc;

import java.io.Serializable;

/**
 *
 * UUID struct. Contains one string, the actual UUID value.
 *
 */
public final class Uuid implements Serializable {

    /**
     * The id and type code must equal the ones read() checks.
     */
    public static final y.a.a.l.d UUID_FIELD_DESC = new y.a.a.l.d("uuid",
            (byte) 11, (short) 1);

    public String uuid;

    public Uuid(final String uuid) {
        this.uuid = uuid;
    }

    public Uuid() {
    }

    /**
     * Only field 1 with the expected type sets uuid. Without it, uuid keeps its value, which is
     * null after new Uuid().
     */
    public void read(final y.a.a.l.i iprot) {
        y.a.a.l.d field;

        iprot.t();

        while (true) {
            field = iprot.f();
            if (field.a == 0) {
                break;
            }
            switch (field.b) {
            case 1:
                if (field.a == 11) {
                    this.uuid = iprot.s();
                } else {
                    y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
                }
                break;
            default:
                y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
            }
            iprot.g();
        }
        iprot.u();
    }
}
