package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.j;
import y.a.a.l.l;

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
    	// Flag 0 is for isDiscoverable and flag 1 for timeout. Both start false, so false and 0
    	// from the default constructor are told apart from values that were sent.
    	issetFlags = new boolean[2];
    }

    public DiscoveryOptions(
        boolean isDiscoverable,
        int timeout,
        List<String> explorerIds)
    {
        this();
        this.isDiscoverable = isDiscoverable;
        // Marked as set even when the passed value is false.
        issetFlags[0] = true;
        this.timeout = timeout;
        // Marked as set even when timeout is 0.
        issetFlags[1] = true;
        // There is no flag for explorerIds, because null already marks it as absent.
        this.explorerIds = explorerIds;
    }

    public static final d isDiscoverableField = new d("isDiscoverable", (byte)2, (short)1);
    public static final d timeoutField = new d("timeout", (byte)8, (short)2);
    public static final d explorerIdsField = new d("explorerIds", (byte)15, (short)3);

    /**
     * Fields are matched by id, in any order. Each flag is set only when its field arrives with
     * the expected type byte.
     */
    public void read(i iprot) throws j
    {
        d __field;
        iprot.t();
        while (true)
        {
            __field = iprot.f();
            if (__field.a == 0) {
                break;
            }
            switch (__field.b)
            {
            case 1:
                if (__field.a == 2)
                {
                    isDiscoverable = iprot.c();
                    issetFlags[0] = true;
                } else {
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
            case 2:
                if (__field.a == 8)
                {
                    // The value is stored as read, with no range check, so 0 and negative values
                    // pass through.
                    timeout = iprot.i();
                    issetFlags[1] = true;
                } else {
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
            case 3:
                if (__field.a == 15)
                {
                    f _list1 = iprot.k();
                    // The capacity comes from the input count. Zero gives an empty list, and a
                    // repeated id 3 starts a new one.
                    explorerIds = new ArrayList<String>(_list1.b);
                    for (int _i2 = 0; _i2 < _list1.b; ++_i2)
                    {
                        String _elem3;
                        _elem3 = iprot.s();
                        explorerIds.add(_elem3);
                    }
                    iprot.l();
                } else {
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
			default:
                    l.a(iprot, __field.a, 2147483647);
                break;
            }
            iprot.g();
        }
        iprot.u();
    }

    // Java basic type fields' isSet flags

    public boolean[] issetFlags;
}
