package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.l;

/**
 * Holds one optional string under field id 1. After read, uuid stays null when the field is absent
 * or arrives with a type other than 11.
 */
public final class Uuid2 implements Serializable {
    public static final y.a.a.l.d UUID_FIELD_DESC = new y.a.a.l.d("uuid", (byte) 11, (short) 1);
    public String uuid;

    public void read(i iprot) {
        iprot.t();
        while (true) {
            d field = iprot.f();
            // Type 0 ends the struct and is the only exit from the loop.
            if (field.a == 0) {
                iprot.u();
                return;
            }
            switch (field.b) {
                case 1:
                    if (field.a != 11) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.uuid = iprot.s();
                        break;
                    }
                default:
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    break;
            }
            iprot.g();
        }
    }

    public Uuid2() {
    }

    public Uuid2(String uuid2) {
        this.uuid = uuid2;
    }
}
