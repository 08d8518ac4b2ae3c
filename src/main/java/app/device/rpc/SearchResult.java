package app.device.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * The registrar's answer to getConnectionInfo: the device to connect to with its routes, the
 * local device that connects, the registrar's session and hash, and an optional path and timeout.
 * flags records the primitives ([0] sessionId, [1] timeout).
 */
public class SearchResult implements Serializable {
    public static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    public static final TField DEFAULT_DEVICE_FIELD_DESC = new TField("defaultDevice", (byte) 12, (short) 2);
    public static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", (byte) 8, (short) 3);
    public static final TField LOCAL_HASH_FIELD_DESC = new TField("localHash", (byte) 11, (short) 4);
    public static final TField PATH_FIELD_DESC = new TField("path", (byte) 11, (short) 5);
    public static final TField TIMEOUT_FIELD_DESC = new TField("timeout", (byte) 8, (short) 6);

    public Device device;
    public Device defaultDevice;
    public int sessionId;
    public String localHash;
    public String path;
    public int timeout;
    public boolean[] flags = new boolean[2];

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
                this.defaultDevice = new Device();
                this.defaultDevice.read(iprot);
            } else if (field.id == 3 && field.type == 8) {
                this.sessionId = iprot.readI32();
                this.flags[0] = true;
            } else if (field.id == 4 && field.type == 11) {
                this.localHash = iprot.readString();
            } else if (field.id == 5 && field.type == 11) {
                this.path = iprot.readString();
            } else if (field.id == 6 && field.type == 8) {
                this.timeout = iprot.readI32();
                this.flags[1] = true;
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        StructHelper.writeStructBegin("SearchResult", oprot);
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.defaultDevice != null) {
            oprot.writeFieldBegin(DEFAULT_DEVICE_FIELD_DESC);
            this.defaultDevice.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.flags[0]) {
            oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
            oprot.writeI32(this.sessionId);
            oprot.writeFieldEnd();
        }
        ChannelInfo.writeString(oprot, LOCAL_HASH_FIELD_DESC, this.localHash);
        ChannelInfo.writeString(oprot, PATH_FIELD_DESC, this.path);
        if (this.flags[1]) {
            oprot.writeFieldBegin(TIMEOUT_FIELD_DESC);
            oprot.writeI32(this.timeout);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
