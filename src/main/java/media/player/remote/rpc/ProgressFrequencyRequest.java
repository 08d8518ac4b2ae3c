/*
 * Decodes a request that carries one 64-bit frequency value (id 1, type 10), or builds one from a
 * given value. Fields with other ids or types are skipped, so decoding continues past them.
 */
package media.player.remote.rpc;

import java.io.Serializable;

public final class ProgressFrequencyRequest implements Serializable {
    public static final org.apache.thrift.protocol.TField freqMsKey = new org.apache.thrift.protocol.TField("freqMs", (byte)10, (short)1);
    // set flags for primitive fields: [0] = freqMs
    public boolean[] setFlags;
    public long freqMs;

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
                if(tfield.type == 10)
                {
                    freqMs = iprot.readI64();
                    // The flag marks freqMs as received, because 0 is a valid long and cannot show
                    // that the field was absent. Absent fields leave the flag untouched.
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

    public ProgressFrequencyRequest()
    {
        setFlags = new boolean[1];
    }

    /**
     * Supplying the value counts as setting it, so the flag is true even for 0.
     */
    public ProgressFrequencyRequest(long freqMs)
    {
        setFlags = new boolean[1];
        this.freqMs = freqMs;
        setFlags[0] = true;
    }
}
