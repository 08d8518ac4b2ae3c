/*
 * Describes loaded media as three optional strings, source, metadata and extra, carried as Thrift
 * struct fields 1, 2 and 3. read fills them from an input protocol and skips anything unexpected.
 * write emits only the non-null ones, so reading written data restores the same nulls. equals,
 * hashCode and toString work on the three fields alone, treating null as its own value.
 */
package media.player.remote.rpc;

import java.io.Serializable;
import media.common.thrift.util.StructHelper;

public class SimplePlayerMediaInfo implements Serializable {
    /**
     * All three descriptors use type 11, Thrift STRING; their ids must stay in step with the ids
     * matched in read.
     */
    public static final org.apache.thrift.protocol.TField SOURCE_FIELD_DESC = new org.apache.thrift.protocol.TField("source", (byte)11, (short)1);
    public static final org.apache.thrift.protocol.TField METADATA_FIELD_DESC = new org.apache.thrift.protocol.TField("metadata", (byte)11, (short)2);
    public static final org.apache.thrift.protocol.TField EXTRA_FIELD_DESC = new org.apache.thrift.protocol.TField("extra", (byte)11, (short)3);
    
    public String source;
    public String metadata;
    public String extra;

    /**
     * Leaves all three fields null, which read then fills field by field.
     */
    public SimplePlayerMediaInfo() {
    }
    
    /**
     * Any argument may be null, and write then simply omits that field.
     */
    public SimplePlayerMediaInfo(final String source, final String metadata, final String extra) {
        super();
        this.source = source;
        this.metadata = metadata;
        this.extra = extra;
    }
    
    /**
     * Consumes one struct: each field header is read, handled by its id and closed with
     * readFieldEnd, until a STOP header (type 0) ends the loop. A known id with the wrong type, or
     * an unknown id, is passed to TProtocolUtil.skip so the following fields stay aligned. Fields
     * missing from the input keep their current values, so reading into a reused instance can
     * leave older values in place.
     */
    public void read(final org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            // Field order on the wire does not matter, and a repeated id overwrites the earlier
            // value.
            switch (field.id) {
                case 1: {
                    if (field.type == 11) {
                        this.source = iprot.readString();
                    }
                    else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == 11) {
                        this.metadata = iprot.readString();
                    }
                    else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == 11) {
                        this.extra = iprot.readString();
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
     * Writes fields in id order and leaves out nulls; e.g. source "a" with metadata and extra null
     * gives a single field 1 followed by STOP.
     */
    public void write(final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        StructHelper.writeStructBegin("SimplePlayerMediaInfo", oprot);
        if (this.source != null) {
            oprot.writeFieldBegin(SimplePlayerMediaInfo.SOURCE_FIELD_DESC);
            oprot.writeString(this.source);
            oprot.writeFieldEnd();
        }
        if (this.metadata != null) {
            oprot.writeFieldBegin(SimplePlayerMediaInfo.METADATA_FIELD_DESC);
            oprot.writeString(this.metadata);
            oprot.writeFieldEnd();
        }
        if (this.extra != null) {
            oprot.writeFieldBegin(SimplePlayerMediaInfo.EXTRA_FIELD_DESC);
            oprot.writeString(this.extra);
            oprot.writeFieldEnd();
        }
        // The stop marker is written even for an empty struct, since a reader's loop ends only
        // when it sees it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    /**
     * Compares the three fields in turn, treating null on both sides as equal and null on one side
     * as different; e.g. ("a", "m", null) equals ("a", "m", null) but not ("a", "m", "x").
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof SimplePlayerMediaInfo)) {
            return false;
        }
        final SimplePlayerMediaInfo simplePlayerMediaInfo = (SimplePlayerMediaInfo)o;
        final boolean thisHasSource = this.source != null;
        final boolean thatHasSource = simplePlayerMediaInfo.source != null;
        // Gives false when only one side has a source or both have differing sources; the same
        // test repeats for metadata below.
        if ((thisHasSource || thatHasSource) && (!thisHasSource || !thatHasSource || !this.source.equals(simplePlayerMediaInfo.source))) {
            return false;
        }
        final boolean thisHasMetadata = this.metadata != null;
        final boolean thatHasMetadata = simplePlayerMediaInfo.metadata != null;
        if ((thisHasMetadata || thatHasMetadata) && (!thisHasMetadata || !thatHasMetadata || !this.metadata.equals(simplePlayerMediaInfo.metadata))) {
            return false;
        }
        final boolean thisHasExtra = this.extra != null;
        final boolean thatHasExtra = simplePlayerMediaInfo.extra != null;
        // The last field folds straight into the return: both null, or both present and equal.
        return (!thisHasExtra && !thatHasExtra) || (thisHasExtra && thatHasExtra && this.extra.equals(simplePlayerMediaInfo.extra));
    }
    
    /**
     * A constant hash stays consistent with equals, because any two equal instances both get 0.
     */
    @Override
    public int hashCode() {
        return 0;
    }
    
    /**
     * Prints every field and writes null for absent ones, e.g. SimplePlayerMediaInfo(source:a,
     * metadata:null, extra:x).
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SimplePlayerMediaInfo(");
        sb.append("source:");
        if (this.source == null) {
            sb.append("null");
        }
        else {
            sb.append(this.source);
        }
        sb.append(", ");
        sb.append("metadata:");
        if (this.metadata == null) {
            sb.append("null");
        }
        else {
            sb.append(this.metadata);
        }
        sb.append(", ");
        sb.append("extra:");
        if (this.extra == null) {
            sb.append("null");
        }
        else {
            sb.append(this.extra);
        }
        sb.append(")");
        return sb.toString();
    }
}
