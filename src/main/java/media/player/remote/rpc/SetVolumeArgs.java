/*
 * Argument struct for setVolume. read decodes a Thrift struct whose field 1 is a double (type 4)
 * into volume and skips mistyped or unknown fields, and PlayerProcessor passes volume to the
 * handler.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

public final class SetVolumeArgs implements Serializable {
    public static final TField volumeField;
    public double volume;
    /**
     * Presence flag, needed because a double cannot be null. isSet[0] becomes true only once
     * volume has been read or given to the constructor; until then volume keeps its default 0.0.
     */
    public boolean[] isSet;

    static {
        volumeField = new TField("volume", (byte) 4, (short) 1);
    }

    public SetVolumeArgs() {
        this.isSet = new boolean[1];
    }

    public void read(final TProtocol iprot) throws org.apache.thrift.TException {

        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }

            fieldSwitch : switch (field.id) {
                case 1: {
                    if (field.type != 4) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break fieldSwitch;
                    }
                    // A repeated field 1 overwrites the earlier value.
                    this.volume = iprot.readDouble();
                    this.isSet[0] = true;
                    break fieldSwitch;
                }
                default: {
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                }
            }

            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public SetVolumeArgs(final double volume) {
        this.isSet = new boolean[1];
        this.volume = volume;
        this.isSet[0] = true;
    }
}
