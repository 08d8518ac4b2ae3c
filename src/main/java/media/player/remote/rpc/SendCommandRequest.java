/*
 * Decodes a request that carries one command string (id 1, type 11), or builds one from a given
 * string. Other ids or types are skipped whole.
 */
package media.player.remote.rpc;

import java.io.Serializable;

public final class SendCommandRequest implements Serializable {
    public static final org.apache.thrift.protocol.TField commandKey = new org.apache.thrift.protocol.TField("command", (byte)11, (short)1);
    public String command;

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
                    // If the field never arrives, command stays null on a new object. Because read
                    // never resets it, a reused object keeps its earlier command.
                    command = iprot.readString();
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

    public SendCommandRequest()
    {
    }

    public SendCommandRequest(String command)
    {
        this.command = command;
    }
}
