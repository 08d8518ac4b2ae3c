package app.device.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import media.common.thrift.util.StructHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * A device as discovery and the registrar know it: its uuid, name and type, and a route for each
 * channel that reaches it. isSet records the primitives ([0] deviceType, [1] protocolVersion).
 */
public class Device implements Serializable {
    public static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", (byte) 11, (short) 1);
    public static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 2);
    public static final TField DEVICE_TYPE_FIELD_DESC = new TField("deviceType", (byte) 8, (short) 3);
    public static final TField ROUTES_FIELD_DESC = new TField("routes", (byte) 13, (short) 4);
    public static final TField ACCOUNT_HINT_FIELD_DESC = new TField("accountHint", (byte) 11, (short) 5);
    public static final TField EXTENDED_INFO_FIELD_DESC = new TField("exInfo", (byte) 12, (short) 6);
    public static final TField PROTOCOL_VERSION_FIELD_DESC = new TField("protocolVersion", (byte) 8, (short) 7);

    public String friendlyName;
    public String uuid;
    public int deviceType;
    public Map<String, ChannelInfo> routes;
    public String accountHint;
    public ExtendedInfo extendedInfo;
    public int protocolVersion;
    public boolean[] isSet = new boolean[2];

    public Device() {
    }

    public Device(String friendlyName, String uuid, int deviceType) {
        this.friendlyName = friendlyName;
        this.uuid = uuid;
        setDeviceType(deviceType);
    }

    /** A copy whose routes can change without touching the original's. */
    public Device(Device other) {
        this.friendlyName = other.friendlyName;
        this.uuid = other.uuid;
        this.deviceType = other.deviceType;
        if (other.routes != null) {
            this.routes = new HashMap<>();
            for (Map.Entry<String, ChannelInfo> entry : other.routes.entrySet()) {
                this.routes.put(entry.getKey(), new ChannelInfo(entry.getValue()));
            }
        }
        this.accountHint = other.accountHint;
        this.extendedInfo = other.extendedInfo;
        this.protocolVersion = other.protocolVersion;
        this.isSet = other.isSet.clone();
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        this.isSet[0] = true;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
        this.isSet[1] = true;
    }

    public void putToRoutes(String channel, ChannelInfo route) {
        if (this.routes == null) {
            this.routes = new HashMap<>();
        }
        this.routes.put(channel, route);
    }

    public int getRoutesSize() {
        return this.routes == null ? 0 : this.routes.size();
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 11) {
                this.friendlyName = iprot.readString();
            } else if (field.id == 2 && field.type == 11) {
                this.uuid = iprot.readString();
            } else if (field.id == 3 && field.type == 8) {
                setDeviceType(iprot.readI32());
            } else if (field.id == 4 && field.type == 13) {
                TMap map = iprot.readMapBegin();
                this.routes = new HashMap<>(2 * map.size);
                for (int i = 0; i < map.size; i++) {
                    String channel = iprot.readString();
                    ChannelInfo route = new ChannelInfo();
                    route.read(iprot);
                    this.routes.put(channel, route);
                }
                iprot.readMapEnd();
            } else if (field.id == 5 && field.type == 11) {
                this.accountHint = iprot.readString();
            } else if (field.id == 6 && field.type == 12) {
                this.extendedInfo = new ExtendedInfo();
                this.extendedInfo.read(iprot);
            } else if (field.id == 7 && field.type == 8) {
                setProtocolVersion(iprot.readI32());
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        StructHelper.writeStructBegin("Device", oprot);
        ChannelInfo.writeString(oprot, FRIENDLY_NAME_FIELD_DESC, this.friendlyName);
        ChannelInfo.writeString(oprot, UUID_FIELD_DESC, this.uuid);
        if (this.isSet[0]) {
            oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
            oprot.writeI32(this.deviceType);
            oprot.writeFieldEnd();
        }
        if (this.routes != null) {
            oprot.writeFieldBegin(ROUTES_FIELD_DESC);
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 12, this.routes.size()));
            for (Map.Entry<String, ChannelInfo> entry : this.routes.entrySet()) {
                oprot.writeString(entry.getKey());
                entry.getValue().write(oprot);
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        ChannelInfo.writeString(oprot, ACCOUNT_HINT_FIELD_DESC, this.accountHint);
        if (this.extendedInfo != null) {
            oprot.writeFieldBegin(EXTENDED_INFO_FIELD_DESC);
            this.extendedInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.isSet[1]) {
            oprot.writeFieldBegin(PROTOCOL_VERSION_FIELD_DESC);
            oprot.writeI32(this.protocolVersion);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Device)) {
            return false;
        }
        Device that = (Device) other;
        return Objects.equals(this.friendlyName, that.friendlyName) && Objects.equals(this.uuid, that.uuid)
                && this.isSet[0] == that.isSet[0] && (!this.isSet[0] || this.deviceType == that.deviceType)
                && Objects.equals(this.routes, that.routes) && Objects.equals(this.accountHint, that.accountHint)
                && Objects.equals(this.extendedInfo, that.extendedInfo)
                && this.isSet[1] == that.isSet[1] && (!this.isSet[1] || this.protocolVersion == that.protocolVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.friendlyName, this.uuid, this.isSet[0] ? this.deviceType : null, this.routes,
                this.accountHint, this.isSet[1] ? this.protocolVersion : null);
    }

    @Override
    public String toString() {
        return "Device(friendlyName:" + this.friendlyName + ", uuid:" + this.uuid + ", deviceType:" + this.deviceType
                + ", routes:" + this.routes + ", accountHint:" + this.accountHint + ")";
    }
}
