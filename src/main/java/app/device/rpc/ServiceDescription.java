package app.device.rpc;

import java.io.Serializable;
import java.util.Objects;
import media.common.thrift.util.StructHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * The wire form of a service: its id (sid), access level, security and feature flags, version and
 * app data. isSet records the primitives: [0] accessLevel, [1] security, [2] flags, [3] version,
 * [4] minSupportedVersion.
 */
public class ServiceDescription implements Serializable {
    public static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);
    public static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", (byte) 11, (short) 2);
    public static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", (byte) 8, (short) 3);
    public static final TField SECURITY_FIELD_DESC = new TField("security", (byte) 8, (short) 4);
    public static final TField FLAGS_FIELD_DESC = new TField("flags", (byte) 8, (short) 5);
    public static final TField VERSION_FIELD_DESC = new TField("version", (byte) 6, (short) 6);
    public static final TField MIN_SUPPORTED_VERSION_FIELD_DESC = new TField("minSupportedVersion", (byte) 6, (short) 7);
    public static final TField APP_DATA_FIELD_DESC = new TField("appData", (byte) 11, (short) 8);

    public String sid;
    public String friendlyName;
    public int accessLevel;
    public int security;
    public int flags;
    public short version;
    public short minSupportedVersion;
    public String appData;
    public boolean[] isSet = new boolean[5];

    public ServiceDescription() {
    }

    public ServiceDescription(String sid, String friendlyName, int accessLevel, int security, int flags, short version) {
        this.sid = sid;
        this.friendlyName = friendlyName;
        setAccessLevel(accessLevel);
        setSecurity(security);
        this.flags = flags;
        this.isSet[2] = true;
        setVersion(version);
    }

    public ServiceDescription(ServiceDescription other) {
        this.sid = other.sid;
        this.friendlyName = other.friendlyName;
        this.accessLevel = other.accessLevel;
        this.security = other.security;
        this.flags = other.flags;
        this.version = other.version;
        this.minSupportedVersion = other.minSupportedVersion;
        this.appData = other.appData;
        this.isSet = other.isSet.clone();
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        this.isSet[0] = true;
    }

    public void setSecurity(int security) {
        this.security = security;
        this.isSet[1] = true;
    }

    public void setVersion(short version) {
        this.version = version;
        this.isSet[3] = true;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 11) {
                this.sid = iprot.readString();
            } else if (field.id == 2 && field.type == 11) {
                this.friendlyName = iprot.readString();
            } else if (field.id == 3 && field.type == 8) {
                setAccessLevel(iprot.readI32());
            } else if (field.id == 4 && field.type == 8) {
                setSecurity(iprot.readI32());
            } else if (field.id == 5 && field.type == 8) {
                this.flags = iprot.readI32();
                this.isSet[2] = true;
            } else if (field.id == 6 && field.type == 6) {
                setVersion(iprot.readI16());
            } else if (field.id == 7 && field.type == 6) {
                this.minSupportedVersion = iprot.readI16();
                this.isSet[4] = true;
            } else if (field.id == 8 && field.type == 11) {
                this.appData = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        StructHelper.writeStructBegin("Description", oprot);
        ChannelInfo.writeString(oprot, SID_FIELD_DESC, this.sid);
        ChannelInfo.writeString(oprot, FRIENDLY_NAME_FIELD_DESC, this.friendlyName);
        writeI32(oprot, 0, ACCESS_LEVEL_FIELD_DESC, this.accessLevel);
        writeI32(oprot, 1, SECURITY_FIELD_DESC, this.security);
        writeI32(oprot, 2, FLAGS_FIELD_DESC, this.flags);
        if (this.isSet[3]) {
            oprot.writeFieldBegin(VERSION_FIELD_DESC);
            oprot.writeI16(this.version);
            oprot.writeFieldEnd();
        }
        if (this.isSet[4]) {
            oprot.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC);
            oprot.writeI16(this.minSupportedVersion);
            oprot.writeFieldEnd();
        }
        ChannelInfo.writeString(oprot, APP_DATA_FIELD_DESC, this.appData);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    private void writeI32(TProtocol oprot, int flag, TField field, int value) throws TException {
        if (this.isSet[flag]) {
            oprot.writeFieldBegin(field);
            oprot.writeI32(value);
            oprot.writeFieldEnd();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ServiceDescription)) {
            return false;
        }
        ServiceDescription that = (ServiceDescription) other;
        return Objects.equals(this.sid, that.sid) && Objects.equals(this.friendlyName, that.friendlyName)
                && java.util.Arrays.equals(this.isSet, that.isSet)
                && (!this.isSet[0] || this.accessLevel == that.accessLevel)
                && (!this.isSet[1] || this.security == that.security)
                && (!this.isSet[2] || this.flags == that.flags)
                && (!this.isSet[3] || this.version == that.version)
                && (!this.isSet[4] || this.minSupportedVersion == that.minSupportedVersion)
                && Objects.equals(this.appData, that.appData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.sid, this.friendlyName, this.isSet[0] ? this.accessLevel : null,
                this.isSet[1] ? this.security : null, this.isSet[2] ? this.flags : null,
                this.isSet[3] ? this.version : null, this.appData);
    }

    @Override
    public String toString() {
        return "Description(sid:" + this.sid + ", friendlyName:" + this.friendlyName + ", accessLevel:"
                + this.accessLevel + ", security:" + this.security + ", flags:" + this.flags + ", version:"
                + this.version + ", appData:" + this.appData + ")";
    }
}
