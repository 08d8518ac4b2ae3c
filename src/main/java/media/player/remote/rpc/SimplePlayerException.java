/*
 * Player failure exchanged over Thrift, pairing an ErrorCode with a text message. read and write
 * map these to struct fields 1 (an i32 code) and 2 (a string), with null meaning absent, and the
 * result classes embed the exception through their ue field. The constructors pass nothing to
 * Exception, so getMessage is overridden to return the serialized message field instead. equals
 * compares only the two fields and ignores the stack trace and cause.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

public class SimplePlayerException extends Exception implements Serializable {
    public static final org.apache.thrift.protocol.TField ERROR_FIELD_DESC = new org.apache.thrift.protocol.TField("error", (byte)8, (short)1);
    public static final org.apache.thrift.protocol.TField MESSAGE_FIELD_DESC = new org.apache.thrift.protocol.TField("message", (byte)11, (short)2);

    /**
     * Null when the field was not sent, or when the sent number is one fromValue does not know.
     */
    public ErrorCode error;
    public String message;

    public SimplePlayerException() {
    }

    public SimplePlayerException(ErrorCode error, String message) {
        super();
        this.error = error;
        this.message = message;
    }
    
    /**
     * Reads fields until STOP (type 0), dispatching on id. A field with an unknown id, or a known
     * id with the wrong type, is skipped rather than raising an error. A code number such as 5
     * decodes to null through fromValue.
     */
    public void read(final org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1: {
                    if (field.type == 8) {
                        this.error = ErrorCode.fromValue(iprot.readI32());
                    }
                    else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == 11) {
                        this.message = iprot.readString();
                    }
                    else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                default: {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                }
            }
            iprot.readFieldEnd();
        }
    }
    
    /**
     * Writes only non-null fields, in id order; e.g. error FAILED and message null produce field 1
     * with value 1, then STOP.
     */
    public void write(final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        StructHelper.writeStructBegin("SimplePlayerException", oprot);
        if (this.error != null) {
            oprot.writeFieldBegin(SimplePlayerException.ERROR_FIELD_DESC);
            oprot.writeI32(this.error.value);
            oprot.writeFieldEnd();
        }
        if (this.message != null) {
            oprot.writeFieldBegin(SimplePlayerException.MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    /**
     * Two instances match when each field is null on both sides or equal on both sides.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof SimplePlayerException)) {
            return false;
        }
        final SimplePlayerException simplePlayerException = (SimplePlayerException)o;
        final boolean thisHasError = this.error != null;
        final boolean thatHasError = simplePlayerException.error != null;
        // Returns false when exactly one side has an error code, or both have one and they differ.
        if ((thisHasError || thatHasError) && (!thisHasError || !thatHasError || !this.error.equals(simplePlayerException.error))) {
            return false;
        }
        final boolean thisHasMessage = this.message != null;
        final boolean thatHasMessage = simplePlayerException.message != null;
        return (!thisHasMessage && !thatHasMessage) || (thisHasMessage && thatHasMessage && this.message.equals(simplePlayerException.message));
    }
    
    /**
     * Returns a constant, so instances that are equal under the field-based equals always share a
     * hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * Builds e.g. SimplePlayerException(error:..., message:null); ErrorCode shows no toString of
     * its own, so the error part uses the default Object form.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SimplePlayerException(");
        sb.append("error:");
        if (this.error == null) {
            sb.append("null");
        }
        else {
            sb.append(this.error);
        }
        sb.append(", ");
        sb.append("message:");
        if (this.message == null) {
            sb.append("null");
        }
        else {
            sb.append(this.message);
        }
        sb.append(")");
        return sb.toString();
    }
}
