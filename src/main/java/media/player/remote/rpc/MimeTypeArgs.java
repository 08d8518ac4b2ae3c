/*
 * Carries the single string argument of a MIME-type query and decodes it from a Thrift struct. It
 * has no write method, so its value comes only from read or from the constructor.
 */
package media.player.remote.rpc;

import java.io.Serializable;

public final class MimeTypeArgs implements Serializable {
    public static final org.apache.thrift.protocol.TField MIME_TYPE_FIELD_DESC;
    public String mimeType;

    public MimeTypeArgs() {
    }

    public MimeTypeArgs(final String mimeType) {
        this.mimeType = mimeType;
    }
    
    /**
     * Loops over field headers until the STOP marker (type 0). Only field id 1 with string type 11
     * is stored, and any other field, including id 1 with a different type, is skipped so the
     * stream stays aligned. If field 1 never arrives, mimeType keeps its earlier value, null for a
     * fresh instance.
     */
    public void read(final org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            if (field.id != 1) {
                org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            else if (field.type == 11) {
                this.mimeType = iprot.readString();
            }
            else {
                org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }
    
    static {
        MIME_TYPE_FIELD_DESC = new org.apache.thrift.protocol.TField("mimeType", (byte)11, (short)1);
    }
}
