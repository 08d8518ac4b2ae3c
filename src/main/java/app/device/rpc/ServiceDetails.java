/*
 * Pairs a ServiceDescription with a list of explorer id strings and decodes both from a Thrift
 * protocol. read dispatches on field id. Field 1 must be a struct and is read through
 * ServiceDescription.read; field 2 must be a list and is read string by string. Any other id or
 * mismatched type is skipped. Fields may arrive in any order, and either one stays null when
 * absent.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ServiceDetails implements Serializable
{

    public ServiceDescription sd;

    public List<String> explorerIds;

    public ServiceDetails()
    {
    }

    public ServiceDetails(
        ServiceDescription sd,
        List<String> explorerIds)
    {
        this();
        this.sd = sd;
        this.explorerIds = explorerIds;
    }

    public static final TField sdField = new TField("sd", (byte)12, (short)1);
    public static final TField explorerIdsField = new TField("explorerIds", (byte)15, (short)2);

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
                    // A fresh ServiceDescription is created before reading, so a repeated field 1
                    // replaces the earlier one.
                    sd = new ServiceDescription();
                    sd.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
            case 2:
                if (__field.type == 15)
                {
                    TList _list15 = iprot.readListBegin();
                    // Capacity is taken from the list header. A size of 0 gives an empty list and
                    // no readString calls.
                    explorerIds = new ArrayList<String>(_list15.size);
                    for (int _i16 = 0; _i16 < _list15.size; ++_i16)
                    {
                        String _elem17;
                        _elem17 = iprot.readString();
                        explorerIds.add(_elem17);
                    }
                    iprot.readListEnd();
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
			default:
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                break;
            }
            // readFieldEnd runs after every field that is not the stop marker, including skipped
            // ones, which keeps each readFieldBegin paired.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
