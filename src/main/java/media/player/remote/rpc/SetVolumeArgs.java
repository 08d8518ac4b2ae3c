package media.player.remote.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.j;
import y.a.a.l.l;

public final class SetVolumeArgs implements Serializable {
    public static final d volumeField;
    public double volume;
    /**
     * isSet[0] records whether volume was received or given, because 0.0 alone cannot mark a
     * missing value.
     */
    public boolean[] isSet;

    static {
        volumeField = new d("volume", (byte) 4, (short) 1);
    }

    public SetVolumeArgs() {
        this.isSet = new boolean[1];
    }

    public void read(final i iprot) throws j {

        iprot.t();
        while (true) {
            d field = iprot.f();
            if (field.a == 0) {
                break;
            }

            fieldSwitch : switch (field.b) {
                case 1: {
                    // Field 1 is taken only with kind 4, as in volumeField. Anything else goes to
                    // l.a, leaving volume at 0.0 and isSet[0] false.
                    if (field.a != 4) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break fieldSwitch;
                    }
                    this.volume = iprot.e();
                    this.isSet[0] = true;
                    break fieldSwitch;
                }
                default: {
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                }
            }

            iprot.g();
        }
        iprot.u();
    }

    public SetVolumeArgs(final double volume) {
        this.isSet = new boolean[1];
        this.volume = volume;
        this.isSet[0] = true;
    }
}
