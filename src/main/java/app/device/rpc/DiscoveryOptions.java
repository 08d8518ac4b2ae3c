/*
 * Holds discovery settings read from a Thrift protocol: a discoverable flag, an int timeout and a
 * list of explorer id strings. The two primitive fields cannot be null, so issetFlags records
 * whether each was supplied. Index 0 tracks isDiscoverable and index 1 tracks timeout; both are
 * set by the full constructor and by read. The list needs no flag, since null already means
 * absent.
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

public final class DiscoveryOptions implements Serializable
{

    /**
     * Whether the device is discoverable.
     */
    public boolean isDiscoverable;

    /**
     * How long we should be available for discovery.
     */
    public int timeout;

    /**
     * One or more discovery procedure to use
     */
    public List<String> explorerIds;

    public DiscoveryOptions()
    {
    	// Both flags start false, so a default-constructed object reports neither primitive as set
    	// until a value is assigned or read.
    	issetFlags = new boolean[2];
    }

    public DiscoveryOptions(
        boolean isDiscoverable,
        int timeout,
        List<String> explorerIds)
    {
        this();
        this.isDiscoverable = isDiscoverable;
        issetFlags[0] = true;
        this.timeout = timeout;
        issetFlags[1] = true;
        this.explorerIds = explorerIds;
    }

    public static final TField isDiscoverableField = new TField("isDiscoverable", (byte)2, (short)1);
    /**
     * Type byte 8 is the 32-bit integer type that read requires for id 2 before calling readI32.
     * Id 1 pairs with the bool type byte 2 in the same way.
     */
    public static final TField timeoutField = new TField("timeout", (byte)8, (short)2);
    public static final TField explorerIdsField = new TField("explorerIds", (byte)15, (short)3);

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
                if (__field.type == 2)
                {
                    isDiscoverable = iprot.readBool();
                    // The flag is set only after a well-typed value. A field 1 sent under another
                    // type is skipped, leaving the flag false and isDiscoverable at its default
                    // false.
                    issetFlags[0] = true;
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
            case 2:
                if (__field.type == 8)
                {
                    // The value is read as a signed 32-bit int. A timeout sent under a different
                    // type is skipped rather than converted, so the flag at index 1 stays false.
                    timeout = iprot.readI32();
                    issetFlags[1] = true;
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
            case 3:
                if (__field.type == 15)
                {
                    TList _list1 = iprot.readListBegin();
                    // Capacity comes from the list header. Each entry is read as a string in wire
                    // order, and a size of 0 gives an empty list.
                    explorerIds = new ArrayList<String>(_list1.size);
                    for (int _i2 = 0; _i2 < _list1.size; ++_i2)
                    {
                        String _elem3;
                        _elem3 = iprot.readString();
                        explorerIds.add(_elem3);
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
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    // Java basic type fields' isSet flags

    public boolean[] issetFlags;
}
