/*
 * Decodes a request whose only field is a nested CallbackData struct (id 1, type 12), or wraps one
 * given by the caller. If the field is missing or has another type, cb stays null on a new object.
 */
package media.player.remote.rpc;

import app.device.rpc.CallbackData;
import java.io.Serializable;

public final class RegisterCallbackRequest implements Serializable {
    public static final org.apache.thrift.protocol.TField cbKey = new org.apache.thrift.protocol.TField("cb", (byte)12, (short)1);
    public CallbackData cb;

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
                if(tfield.type == 12)
                {
                    // A new CallbackData reads its own fields from the same protocol, which leaves
                    // the stream just past the nested struct's stop marker.
                    cb = new CallbackData();
                    cb.read(iprot);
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

    public RegisterCallbackRequest()
    {
    }

    public RegisterCallbackRequest(CallbackData cb)
    {
        this.cb = cb;
    }
}
