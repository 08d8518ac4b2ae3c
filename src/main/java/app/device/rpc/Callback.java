package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import media.common.thrift.util.StructHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/** A service that matches a filter: the device, the service, and the channels it is reached on. */
public class Callback implements Serializable {
    public static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    public static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte) 12, (short) 2);
    public static final TField CHANNELS_FIELD_DESC = new TField("channels", (byte) 15, (short) 3);

    public Device device;
    public ServiceDescription description;
    public List<String> channels;

    public Callback() {
    }

    public Callback(Device device, ServiceDescription description, List<String> channels) {
        this.device = device;
        this.description = description;
        this.channels = channels;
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
                this.description = new ServiceDescription();
                this.description.read(iprot);
            } else if (field.id == 3 && field.type == 15) {
                TList list = iprot.readListBegin();
                this.channels = new ArrayList<String>(list.size);
                for (int i = 0; i < list.size; i++) {
                    this.channels.add(iprot.readString());
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        StructHelper.writeStructBegin("Callback", oprot);
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.description != null) {
            oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
            this.description.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.channels != null) {
            oprot.writeFieldBegin(CHANNELS_FIELD_DESC);
            oprot.writeListBegin(new TList((byte) 11, this.channels.size()));
            for (String channel : this.channels) {
                oprot.writeString(channel);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
