package app.device.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * One way to reach a device on a channel (a value of Device.routes): its addresses and ports.
 * The ports are primitives, so isSet records which were given ([0] unsecurePort, [1] securePort).
 */
public class ChannelInfo implements Serializable {
    public static final TField IPV4_FIELD_DESC = new TField("ipv4", (byte) 11, (short) 1);
    public static final TField IPV6_FIELD_DESC = new TField("ipv6", (byte) 11, (short) 2);
    public static final TField UNSECURE_PORT_FIELD_DESC = new TField("unsecurePort", (byte) 8, (short) 3);
    public static final TField SECURE_PORT_FIELD_DESC = new TField("securePort", (byte) 8, (short) 4);
    public static final TField URI_FIELD_DESC = new TField("uri", (byte) 11, (short) 5);
    public static final TField MAC_ADDRESS_FIELD_DESC = new TField("macAddress", (byte) 11, (short) 6);

    public String ipv4;
    public String ipv6;
    public int unsecurePort;
    public int securePort;
    public String uri;
    public String macAddress;
    public boolean[] isSet = new boolean[2];

    public ChannelInfo() {
    }

    public ChannelInfo(ChannelInfo other) {
        this.ipv4 = other.ipv4;
        this.ipv6 = other.ipv6;
        this.unsecurePort = other.unsecurePort;
        this.securePort = other.securePort;
        this.uri = other.uri;
        this.macAddress = other.macAddress;
        this.isSet = other.isSet.clone();
    }

    public void setUnsecurePort(int port) {
        this.unsecurePort = port;
        this.isSet[0] = true;
    }

    public void setSecurePort(int port) {
        this.securePort = port;
        this.isSet[1] = true;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 11) {
                this.ipv4 = iprot.readString();
            } else if (field.id == 2 && field.type == 11) {
                this.ipv6 = iprot.readString();
            } else if (field.id == 3 && field.type == 8) {
                this.unsecurePort = iprot.readI32();
                this.isSet[0] = true;
            } else if (field.id == 4 && field.type == 8) {
                this.securePort = iprot.readI32();
                this.isSet[1] = true;
            } else if (field.id == 5 && field.type == 11) {
                this.uri = iprot.readString();
            } else if (field.id == 6 && field.type == 11) {
                this.macAddress = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        StructHelper.writeStructBegin("Route", oprot);
        writeString(oprot, IPV4_FIELD_DESC, this.ipv4);
        writeString(oprot, IPV6_FIELD_DESC, this.ipv6);
        if (this.isSet[0]) {
            oprot.writeFieldBegin(UNSECURE_PORT_FIELD_DESC);
            oprot.writeI32(this.unsecurePort);
            oprot.writeFieldEnd();
        }
        if (this.isSet[1]) {
            oprot.writeFieldBegin(SECURE_PORT_FIELD_DESC);
            oprot.writeI32(this.securePort);
            oprot.writeFieldEnd();
        }
        writeString(oprot, URI_FIELD_DESC, this.uri);
        writeString(oprot, MAC_ADDRESS_FIELD_DESC, this.macAddress);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    static void writeString(TProtocol oprot, TField field, String value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(field);
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ChannelInfo)) {
            return false;
        }
        ChannelInfo that = (ChannelInfo) other;
        return java.util.Objects.equals(this.ipv4, that.ipv4) && java.util.Objects.equals(this.ipv6, that.ipv6)
                && this.isSet[0] == that.isSet[0] && (!this.isSet[0] || this.unsecurePort == that.unsecurePort)
                && this.isSet[1] == that.isSet[1] && (!this.isSet[1] || this.securePort == that.securePort)
                && java.util.Objects.equals(this.uri, that.uri) && java.util.Objects.equals(this.macAddress, that.macAddress);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.ipv4, this.ipv6, this.isSet[0] ? this.unsecurePort : null,
                this.isSet[1] ? this.securePort : null, this.uri, this.macAddress);
    }

    @Override
    public String toString() {
        return "Route(ipv4:" + this.ipv4 + ", ipv6:" + this.ipv6 + ", unsecurePort:" + this.unsecurePort
                + ", securePort:" + this.securePort + ", uri:" + this.uri + ")";
    }
}
