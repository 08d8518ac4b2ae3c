package app.device.rpc;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/** The arguments of registerUserListener. */
public class RegisterUserListenerArgs {
    public static final TField cbField = new TField("cb", (byte) 12, (short) 1);
    public static final TField deliverNowField = new TField("deliverNow", (byte) 2, (short) 2);

    public CallbackData cb;
    public boolean deliverNow;

    public RegisterUserListenerArgs() {
    }

    public RegisterUserListenerArgs(CallbackData cb, boolean deliverNow) {
        this.cb = cb;
        this.deliverNow = deliverNow;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 12) {
                this.cb = new CallbackData();
                this.cb.read(iprot);
            } else if (field.id == 2 && field.type == 2) {
                this.deliverNow = iprot.readBool();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
