/*
 * Decodes a request carrying one style string (id 1, type 11), or builds one from a given string.
 * Fields with other ids or types are skipped, so decoding continues past them.
 */
package media.player.remote.rpc;

import java.io.Serializable;

public final class SetPlayerStyleRequest implements Serializable {
    public static final org.apache.thrift.protocol.TField styleJsonKey = new org.apache.thrift.protocol.TField("styleJson", (byte)11, (short)1);
    public String styleJson;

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
                if(tfield.type == 11)
                {
                    // The string is stored as received, with no parsing or validation. If the
                    // field is absent, styleJson stays null on a new object.
                    styleJson = iprot.readString();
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

    public SetPlayerStyleRequest()
    {
    }

    public SetPlayerStyleRequest(String styleJson)
    {
        this.styleJson = styleJson;
    }
}
