/*
 * Holds one string id decoded from a Thrift protocol. read loops over fields until the stop marker
 * and takes field 1 through readString only when its type byte is 11. Every other field is
 * skipped, so id stays null if field 1 is missing or sent under another type.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class IdRequest implements Serializable
{

    public String id;

    public IdRequest()
    {
    }

    public IdRequest(
        String id)
    {
        this();
        this.id = id;
    }

    public static final TField idField = new TField("id", (byte)11, (short)1);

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
                    id = iprot.readString();
                } else {
                    // 2147483647 is Integer.MAX_VALUE, passed to skip as the depth limit, so
                    // nested values are consumed at any depth.
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
			default:
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
