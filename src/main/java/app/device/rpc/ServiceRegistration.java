/*
 * Decodes a service registration from a Thrift protocol: field 1 as a nested ServiceDescription
 * struct and field 2 as a list of transport name strings. read loops until the stop marker and
 * dispatches on field id. It skips any unknown id, and any field whose type byte differs from the
 * expected one, so either member may stay null. The constant internalTransportsField carries the
 * wire name internalTransportsSupported and pairs with the list member of that name.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * A service registration is a ServiceDescription with some additional information attached.
 */

public final class ServiceRegistration implements Serializable
{

    /**
     * The basic description of the service.
     */
    public ServiceDescription description;

    /**
     * The list of internal transports in which this service can be exposed.
     */
    public List<String> internalTransportsSupported;

    public ServiceRegistration()
    {
    }

    public ServiceRegistration(
        ServiceDescription description,
        List<String> internalTransportsSupported)
    {
        this();
        this.description = description;
        this.internalTransportsSupported = internalTransportsSupported;
    }

    /**
     * Arguments are wire name, type byte and field id. Read matches __field.id against the id and
     * __field.type against the type byte.
     */
    public static final TField descriptionField = new TField("description", (byte)12, (short)1);
    /**
     * Type byte 15 is the list type that read requires for id 2 before calling readListBegin.
     */
    public static final TField internalTransportsField = new TField("internalTransportsSupported", (byte)15, (short)2);

    public void read(TProtocol iprot) throws org.apache.thrift.TException
    {
        TField __field;
        iprot.readStructBegin();
        while (true)
        {
            __field = iprot.readFieldBegin();
            // Type 0 is the stop marker. Breaking here bypasses readFieldEnd and goes straight to
            // readStructEnd.
            if (__field.type == 0) {
                break;
            }
            switch (__field.id)
            {
            case 1:
                if (__field.type == 12)
                {
                    // A new description is built for each occurrence, so a repeated field 1
                    // replaces the earlier one.
                    description = new ServiceDescription();
                    description.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
            case 2:
                if (__field.type == 15)
                {
                    TList _list24 = iprot.readListBegin();
                    // Capacity comes from the list header size. A zero size gives an empty list
                    // rather than null.
                    internalTransportsSupported = new ArrayList<String>(_list24.size);
                    for (int _i25 = 0; _i25 < _list24.size; ++_i25)
                    {
                        String _elem26;
                        _elem26 = iprot.readString();
                        internalTransportsSupported.add(_elem26);
                    }
                    iprot.readListEnd();
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
            default:
                // Unknown ids are consumed with skip so the stream stays aligned on the next field
                // header. 2147483647 is Integer.MAX_VALUE, passed as the depth limit.
                TProtocolUtil.skip(iprot, __field.type, 2147483647);
                break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
