package app.device.rpc;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/** The arguments of exchangeDeviceServices: the caller's services and the explorer it found us by. */
public class ExchangeDeviceServicesArgs {
    public static final TField theirServicesField = new TField("theirServices", (byte) 12, (short) 1);
    public static final TField sidField = new TField("sid", (byte) 11, (short) 2);

    public DeviceServices theirServices;
    public String sid;

    public ExchangeDeviceServicesArgs() {
    }

    public ExchangeDeviceServicesArgs(DeviceServices theirServices, String sid) {
        this.theirServices = theirServices;
        this.sid = sid;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 12) {
                this.theirServices = new DeviceServices();
                this.theirServices.read(iprot);
            } else if (field.id == 2 && field.type == 11) {
                this.sid = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
