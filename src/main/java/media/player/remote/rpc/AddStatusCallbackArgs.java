/*
 * Argument struct for the addStatusCallback call. read decodes a Thrift struct whose field 1 is a
 * CallbackData struct, and PlayerProcessor hands the decoded callback to its handler. Unknown ids
 * and mistyped fields are skipped.
 */
package media.player.remote.rpc;

import app.device.rpc.CallbackData;
import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class AddStatusCallbackArgs implements Serializable {
    /**
     * The wire name is "cb" although the Java field is callback; only id 1 and type 12 matter when
     * reading.
     */
    public static final TField cbField;
    public CallbackData callback;

    static {
        cbField = new TField("cb", (byte)12, (short)1);
    }

    public AddStatusCallbackArgs() {
    }

    public void read(final TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            final TField field = iprot.readFieldBegin();
            // Type 0 marks the end of the struct. If field 1 never appeared, callback stays null
            // and that null is what the processor passes on.
            if (field.type == 0) {
                break;
            }

            fieldSwitch : switch (field.id) {
                case 1:
                    if (field.type != 12) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break fieldSwitch;
                    }
                    this.callback = new CallbackData();
                    this.callback.read(iprot);
                    break fieldSwitch;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }

            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public AddStatusCallbackArgs(final CallbackData callback) {
        this.callback = callback;
    }
}
