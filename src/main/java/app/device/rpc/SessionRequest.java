/*
 * Holds a session id string decoded from a Thrift protocol. read walks the fields until the stop
 * marker and stores field 1 through readString when its type is a string. All other fields are
 * skipped, so sid stays null when field 1 is absent or mistyped.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class SessionRequest implements Serializable
{

    /**
     * The session id.
     */
    public String sid;

    public SessionRequest()
    {
    }

    public SessionRequest(
        String sid)
    {
        this();
        this.sid = sid;
    }

    /**
     * Type byte 11 is what read checks before calling iprot.readString().
     */
    public static final TField sidField = new TField("sid", (byte)11, (short)1);

    public void read(TProtocol iprot) throws org.apache.thrift.TException
    {
        TField __field;
        iprot.readStructBegin();
        while (true)
        {
            __field = iprot.readFieldBegin();
            if (__field.type == 0) {
                break;
            }
            switch (__field.id)
            {
            case 1:
                if (__field.type == 11)
                {
                    sid = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
			default:
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                break;
            }
            // readFieldEnd is called after every handled or skipped field, pairing each
            // readFieldBegin that did not return the stop marker.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
