/*
 * Holds one ServiceDescription argument read from a Thrift protocol. read dispatches on field id
 * until the stop marker and reads field 1 through ServiceDescription.read only when its type byte
 * is 12 (struct). Anything else is skipped, leaving description null when field 1 is missing or
 * mistyped.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class DescriptionArgs implements Serializable
{

    /**
     * The ServiceDescription to be used as argument.
     */
    public ServiceDescription description;

    public DescriptionArgs()
    {
    }

    public DescriptionArgs(
        ServiceDescription description)
    {
        this();
        this.description = description;
    }

    public static final TField descriptionField = new TField("description", (byte)12, (short)1);

    public void read(TProtocol iprot) throws org.apache.thrift.TException
    {
        TField __field;
        iprot.readStructBegin();
        while (true)
        {
            __field = iprot.readFieldBegin();
            // Type 0 marks the end of the fields. The break bypasses readFieldEnd, so only
            // readStructEnd follows the loop.
            if (__field.type == 0) {
                break;
            }
            switch (__field.id)
            {
            case 1:
                if (__field.type == 12)
                {
                    description = new ServiceDescription();
                    description.read(iprot);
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
