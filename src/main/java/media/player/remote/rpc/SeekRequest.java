/*
 * Decodes a seek request made of a mode (id 1, a 32-bit enum value) and a target position in
 * milliseconds (id 2, a 64-bit value). read goes field by field until the stop marker and skips
 * ids or wire types it does not expect. Only the primitive position has a set flag, because
 * seekMode is an object reference that stays null when absent.
 */
package media.player.remote.rpc;

import java.io.Serializable;

public final class SeekRequest implements Serializable {
    public static final org.apache.thrift.protocol.TField seekModeKey = new org.apache.thrift.protocol.TField("seekMode", (byte)8, (short)1);
    public static final org.apache.thrift.protocol.TField positionMillisecondsKey = new org.apache.thrift.protocol.TField("positionMilliseconds", (byte)10, (short)2);
    // set flags for primitive fields: [0] = positionMilliseconds
    public boolean[] setFlags;
    public ToggleState seekMode;
    public long positionMilliseconds;

    public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException
    {
        iprot.readStructBegin();
        do
        {
            org.apache.thrift.protocol.TField tfield = iprot.readFieldBegin();
            if(tfield.type == 0)
                break;
            switch(tfield.id)
            {
            case 1: // '\001'
                if(tfield.type == 8)
                {
                    // The raw 32-bit value from the wire is mapped through ToggleState.fromValue
                    // rather than stored as an int.
                    seekMode = ToggleState.fromValue(iprot.readI32());
                } else
                {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            case 2: // '\002'
                if(tfield.type == 10)
                {
                    positionMilliseconds = iprot.readI64();
                    // Set only after a successful readI64. An absent or mistyped field leaves both
                    // the value and the flag as they were.
                    setFlags[0] = true;
                } else
                {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            default:
                org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                break;
            }
            iprot.readFieldEnd();
        } while(true);
        iprot.readStructEnd();
    }

    public SeekRequest()
    {
        setFlags = new boolean[1];
    }

    public SeekRequest(ToggleState seekMode, long positionMilliseconds)
    {
        setFlags = new boolean[1];
        this.seekMode = seekMode;
        this.positionMilliseconds = positionMilliseconds;
        // Constructing with a position always marks it set, including a position of 0.
        setFlags[0] = true;
    }
}
