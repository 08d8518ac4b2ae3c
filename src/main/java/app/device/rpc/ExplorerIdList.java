/*
 * Wraps a list of explorer id strings decoded from a Thrift protocol. read accepts field 1 only
 * when it is a list. It reads as many strings as the list header announces and appends them in
 * wire order. Any other field, or field 1 under another type, is skipped, so explorerIds stays
 * null when field 1 is absent.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ExplorerIdList implements Serializable
{

    public List<String> explorerIds;

    public ExplorerIdList()
    {
    }

    public ExplorerIdList(
        List<String> explorerIds)
    {
        this();
        this.explorerIds = explorerIds;
    }

    public static final TField explorerIdsField = new TField("explorerIds", (byte)15, (short)1);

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
                if (__field.type == 15)
                {
                    TList _list20 = iprot.readListBegin();
                    // Each of the header's size entries is read with readString. With a size of 0
                    // the result is an empty list rather than null.
                    explorerIds = new ArrayList<String>(_list20.size);
                    for (int _i21 = 0; _i21 < _list20.size; ++_i21)
                    {
                        String _elem22;
                        _elem22 = iprot.readString();
                        explorerIds.add(_elem22);
                    }
                    iprot.readListEnd();
                } else {
                    // A field 1 that is not a list is discarded, not treated as an error.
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
