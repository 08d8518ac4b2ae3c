package app.device.rpc;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/** The arguments of getCurrentUserInfo. */
public class GetCurrentUserInfoArgs {
    public static final TField cachedField = new TField("cached", (byte) 2, (short) 1);

    public boolean cached;
    public boolean[] issetFlags = new boolean[1];

    public GetCurrentUserInfoArgs() {
    }

    public GetCurrentUserInfoArgs(boolean cached) {
        this.cached = cached;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 2) {
                this.cached = iprot.readBool();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
