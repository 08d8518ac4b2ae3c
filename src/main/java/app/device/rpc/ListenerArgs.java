/*
 * Holds one CallbackData listener argument decoded from a Thrift protocol. read loops over fields
 * until the stop marker and reads field 1 through CallbackData.read when it arrives as a struct.
 * It skips everything else, so listener stays null when field 1 is absent or has another type.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ListenerArgs implements Serializable
{

    /**
     * The listener to which these args should be passed.
     */
    public CallbackData listener;

    public ListenerArgs()
    {
    }

    public ListenerArgs(
        CallbackData listener)
    {
        this();
        this.listener = listener;
    }

    /**
     * The wire name is "listener", the type is struct and the id is 1. read tests the same id and
     * type as literals, so both places must agree.
     */
    public static final TField listenerField = new TField("listener", (byte)12, (short)1);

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
                    listener = new CallbackData();
                    listener.read(iprot);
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
