package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.l;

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

    /**
     * Ids 1 and 2 must match the case labels in read, and the type bytes must match its checks.
     */
    public static final d sdField = new d("sd", (byte)12, (short)1);
    public static final d explorerIdsField = new d("explorerIds", (byte)15, (short)2);

    /**
     * Either field may be absent and then stays null. An empty list on the wire gives an empty,
     * non-null explorerIds.
     */
    public void read(i iprot)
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
                    // A repeated id 1 replaces sd with a newly read object.
                    sd = new ServiceDescription();
                    sd.read(iprot);
                } else {
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
            case 2:
                if (__field.a == 15)
                {
                    f _list15 = iprot.k();
                    // The list capacity is the count read from the input. A repeated id 2 drops
                    // any earlier entries.
                    explorerIds = new ArrayList<String>(_list15.b);
                    for (int _i16 = 0; _i16 < _list15.b; ++_i16)
                    {
                        String _elem17;
                        _elem17 = iprot.s();
                        explorerIds.add(_elem17);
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
}
