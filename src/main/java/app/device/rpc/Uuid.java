/*
 * Wraps one string value as a single-field Thrift struct and decodes it from a protocol; only
 * reading is provided.
 */
package app.device.rpc;

import java.io.Serializable;

/**
 *
 * UUID struct. Contains one string, the actual UUID value.
 *
 */
public final class Uuid implements Serializable {

    public static final org.apache.thrift.protocol.TField UUID_FIELD_DESC = new org.apache.thrift.protocol.TField("uuid",
            (byte) 11, (short) 1);

    public String uuid;

    public Uuid(final String uuid) {
        this.uuid = uuid;
    }

    public Uuid() {
    }

    /**
     * Loops until the stop field (type 0). Field 1 is taken only when its type is 11, the Thrift
     * string type, and every other field is skipped. A missing or mistyped field therefore leaves
     * uuid at its prior value, which is null after the no-argument constructor.
     */
    public void read(final org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        org.apache.thrift.protocol.TField field;

        iprot.readStructBegin();

        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
            case 1:
                if (field.type == 11) {
                    this.uuid = iprot.readString();
                } else {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                }
                break;
            default:
                org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
