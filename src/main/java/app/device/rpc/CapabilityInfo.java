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

/** A device's capabilities as name/value strings (e.g. the Fling SDK version). */
public class CapabilityInfo implements Serializable {
    public static final TField VALUES_FIELD_DESC = new TField("capabilities", (byte) 13, (short) 1);

    public Map<String, String> values;

    public CapabilityInfo() {
    }

    public CapabilityInfo(CapabilityInfo other) {
        if (other.values != null) {
            this.values = new HashMap<>(other.values);
        }
    }

    public boolean isEqualTo(CapabilityInfo other) {
        return other != null && Objects.equals(this.values, other.values);
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 13) {
                TMap map = iprot.readMapBegin();
                this.values = new HashMap<>(2 * map.size);
                for (int i = 0; i < map.size; i++) {
                    String key = iprot.readString();
                    this.values.put(key, iprot.readString());
                }
                iprot.readMapEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        StructHelper.writeStructBegin("CapabilityInfo", oprot);
        if (this.values != null) {
            oprot.writeFieldBegin(VALUES_FIELD_DESC);
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.values.size()));
            for (Map.Entry<String, String> entry : this.values.entrySet()) {
                oprot.writeString(entry.getKey());
                oprot.writeString(entry.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CapabilityInfo && isEqualTo((CapabilityInfo) other);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.values);
    }

    @Override
    public String toString() {
        return "CapabilityInfo(capabilities:" + this.values + ")";
    }
}
