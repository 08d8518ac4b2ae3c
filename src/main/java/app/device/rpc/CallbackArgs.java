/*
 * Holds one CallbackData argument and fills it from a Thrift protocol stream. read walks the
 * struct's fields until the stop marker (type 0). It decodes field 1 as a nested struct through
 * CallbackData.read and skips every other field, so an unknown or mistyped field leaves callback
 * untouched.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class CallbackArgs implements Serializable
{

    /**
     * The callback to which these args should be passed.
     */
    public CallbackData callback;

    public CallbackArgs()
    {
    }

    public CallbackArgs(
        CallbackData callback)
    {
        this();
        this.callback = callback;
    }

    /**
     * The wire name is "cb", the type byte is 12 (struct) and the id is 1. read checks the same id
     * and type as literals rather than through this constant, so a change here must be matched
     * there.
     */
    public static final TField callbackField = new TField("cb", (byte)12, (short)1);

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
                if (__field.type == 12)
                {
                    callback = new CallbackData();
                    callback.read(iprot);
                } else {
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
