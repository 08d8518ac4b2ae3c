package media.player.remote.rpc;

import app.device.rpc.CallbackData;
import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.l;

/**
 * Argument of addStatusCallback. The descriptor names the field "cb" with id 1, while the Java
 * field is callback.
 */
public final class AddStatusCallbackArgs implements Serializable {
    public static final d cbField;
    public CallbackData callback;

    static {
        cbField = new d("cb", (byte)12, (short)1);
    }

    public AddStatusCallbackArgs() {
    }

    public void read(final i iprot) {
        iprot.t();
        while (true) {
            final d field = iprot.f();
            if (field.a == 0) {
                break;
            }

            fieldSwitch : switch (field.b) {
                case 1:
                    // Only field 1 with kind 12 builds a CallbackData. Otherwise callback stays
                    // null, and the processor passes that null on to the handler.
                    if (field.a != 12) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break fieldSwitch;
                    }
                    this.callback = new CallbackData();
                    this.callback.a(iprot);
                    break fieldSwitch;
                default:
                    l.a(iprot, field.a, Integer.MAX_VALUE);
            }

            iprot.g();
        }
        iprot.u();
    }

    public AddStatusCallbackArgs(final CallbackData callback) {
        this.callback = callback;
    }
}
