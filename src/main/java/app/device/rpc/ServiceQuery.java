/*
 * Describes a service lookup decoded from a Thrift protocol: an optional ServiceDescription, a
 * list of explorer id strings and an accountOnly flag. read dispatches on field ids 1 to 3, checks
 * each against its expected type and skips anything else. Because accountOnly is a primitive,
 * issetFlags[0] records whether it was supplied. The reference fields signal absence by staying
 * null.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ServiceQuery implements Serializable
{

    public ServiceDescription sd;

    public List<String> explorerIds;

    public boolean accountOnly;

    public ServiceQuery()
    {
    	// There is one flag, for accountOnly, and it starts false. read sets it only on a
    	// well-typed field 3.
    	issetFlags = new boolean[1];
    }

    public ServiceQuery(
        ServiceDescription sd,
        List<String> explorerIds,
        boolean accountOnly)
    {
        this();
        this.sd = sd;
        this.explorerIds = explorerIds;
        this.accountOnly = accountOnly;
        // The full constructor marks accountOnly as set even when false is passed. An explicit
        // false here is therefore distinguishable from the default false.
        issetFlags[0] = true;
    }

    public static final TField sdField = new TField("sd", (byte)12, (short)1);
    public static final TField explorerIdsField = new TField("explorerIds", (byte)15, (short)2);
    public static final TField accountOnlyField = new TField("accountOnly", (byte)2, (short)3);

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
                    sd = new ServiceDescription();
                    sd.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
            case 2:
                if (__field.type == 15)
                {
                    TList _list12 = iprot.readListBegin();
                    // Strings are appended in wire order. A list header with size 0 yields an
                    // empty list, not null.
                    explorerIds = new ArrayList<String>(_list12.size);
                    for (int _i13 = 0; _i13 < _list12.size; ++_i13)
                    {
                        String _elem14;
                        _elem14 = iprot.readString();
                        explorerIds.add(_elem14);
                    }
                    iprot.readListEnd();
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
            case 3:
                if (__field.type == 2)
                {
                    // A field 3 sent under a type other than bool is skipped, leaving both
                    // accountOnly and its flag at false.
                    accountOnly = iprot.readBool();
                    issetFlags[0] = true;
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

    // Java basic type fields' isSet flags

    public boolean[] issetFlags;
}
