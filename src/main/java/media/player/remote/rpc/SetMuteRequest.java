/*
 * Decodes a mute request with a single boolean (id 1, type 2), or builds one directly. Since a
 * boolean cannot be null, setFlags shows whether the value came from the wire or from the
 * constructor.
 */
package media.player.remote.rpc;

import java.io.Serializable;

public final class SetMuteRequest implements Serializable {
    public static final org.apache.thrift.protocol.TField muteKey = new org.apache.thrift.protocol.TField("mute", (byte)2, (short)1);
    // set flags for primitive fields: [0] = mute
    public boolean[] setFlags;
    public boolean mute;

    public void read(org.apache.thrift.protocol.TProtocol iprot)
        throws org.apache.thrift.TException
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
                if(tfield.type == 2)
                {
                    mute = iprot.readBool();
                    // Without this flag, a missing field and an explicit false would look the
                    // same, because mute defaults to false.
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

    public SetMuteRequest()
    {
        setFlags = new boolean[1];
    }

    /**
     * The flag is always true here, even when mute is false.
     */
    public SetMuteRequest(boolean mute)
    {
        setFlags = new boolean[1];
        this.mute = mute;
        setFlags[0] = true;
    }
}
