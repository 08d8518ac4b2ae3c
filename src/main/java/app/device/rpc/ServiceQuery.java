package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.j;
import y.a.a.l.l;

public final class ServiceQuery implements Serializable
{

    public ServiceDescription sd;

    public List<String> explorerIds;

    public boolean accountOnly;

    public ServiceQuery()
    {
    	// One flag, for accountOnly. A primitive boolean can't be null, so this flag is the only
    	// way to tell "sent as false" from "never sent".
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
        // The full constructor counts accountOnly as set even when it is false.
        issetFlags[0] = true;
    }

    public static final d sdField = new d("sd", (byte)12, (short)1);
    public static final d explorerIdsField = new d("explorerIds", (byte)15, (short)2);
    public static final d accountOnlyField = new d("accountOnly", (byte)2, (short)3);

    /**
     * Fields are matched by id, in any order. sd and explorerIds stay null if absent, and
     * accountOnly keeps false with its flag unset.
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
                if (__field.a == 12)
                {
                    sd = new ServiceDescription();
                    sd.read(iprot);
                } else {
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
            case 2:
                if (__field.a == 15)
                {
                    f _list12 = iprot.k();
                    // The count comes from the input. Zero gives an empty list, and a repeated id
                    // 2 starts a new list.
                    explorerIds = new ArrayList<String>(_list12.b);
                    for (int _i13 = 0; _i13 < _list12.b; ++_i13)
                    {
                        String _elem14;
                        _elem14 = iprot.s();
                        explorerIds.add(_elem14);
                    }
                    iprot.l();
                } else {
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
            case 3:
                if (__field.a == 2)
                {
                    accountOnly = iprot.c();
                    // The flag is set only when the type byte is also 2. On a mismatch the flag
                    // stays as it was.
                    issetFlags[0] = true;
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
