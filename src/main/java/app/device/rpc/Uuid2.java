/*
 * Reads from a Thrift protocol a struct with a single optional string field, uuid with id 1; no
 * write is provided. Any other field, and field 1 with a non-string type, is skipped, so uuid
 * stays null unless a string field 1 arrives, and a repeated field 1 keeps the last value.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class Uuid2 implements Serializable {
    public static final org.apache.thrift.protocol.TField UUID_FIELD_DESC = new org.apache.thrift.protocol.TField("uuid", (byte) 11, (short) 1);
    public String uuid;

    public void read(TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.uuid = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public Uuid2() {
    }

    /**
     * Sets uuid directly; passing null gives the same state as the empty constructor.
     */
    public Uuid2(String uuid2) {
        this.uuid = uuid2;
    }
}
