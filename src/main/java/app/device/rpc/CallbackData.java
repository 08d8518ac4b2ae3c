package app.device.rpc;

import java.io.Serializable;
import java.util.Objects;
import media.common.thrift.util.StructHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * Where a callback goes: the device that registered it, the service on that device that takes the
 * calls, and the channel to reach it on.
 */
public class CallbackData implements Serializable {
    public static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    public static final TField CALLBACK_SERVICE_FIELD_DESC = new TField("callbackService", (byte) 12, (short) 2);
    public static final TField CHANNEL_FIELD_DESC = new TField("commChannelId", (byte) 11, (short) 3);

    public Device device;
    public ServiceDescription callbackService;
    public String channel;

    public CallbackData() {
    }

    public CallbackData(Device device, ServiceDescription callbackService) {
        this.device = device;
        this.callbackService = callbackService;
    }

    public CallbackData(CallbackData other) {
        this(other.device, other.callbackService);
        this.channel = other.channel;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 12) {
                this.device = new Device();
                this.device.read(iprot);
            } else if (field.id == 2 && field.type == 12) {
                this.callbackService = new ServiceDescription();
                this.callbackService.read(iprot);
            } else if (field.id == 3 && field.type == 11) {
                this.channel = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        StructHelper.writeStructBegin("DeviceCallback", oprot);
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.callbackService != null) {
            oprot.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
            this.callbackService.write(oprot);
            oprot.writeFieldEnd();
        }
        ChannelInfo.writeString(oprot, CHANNEL_FIELD_DESC, this.channel);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CallbackData)) {
            return false;
        }
        CallbackData that = (CallbackData) other;
        return Objects.equals(this.device, that.device) && Objects.equals(this.callbackService, that.callbackService)
                && Objects.equals(this.channel, that.channel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.device, this.callbackService, this.channel);
    }

    @Override
    public String toString() {
        return "DeviceCallback(device:" + this.device + ", callbackService:" + this.callbackService
                + ", commChannelId:" + this.channel + ")";
    }
}
