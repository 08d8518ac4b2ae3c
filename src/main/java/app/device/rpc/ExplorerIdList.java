package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.l;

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

    public static final d explorerIdsField = new d("explorerIds", (byte)15, (short)1);

    /**
     * Absent ids leave explorerIds null, so null means "not sent" and an empty list means "sent
     * with no entries".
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
                if (__field.a == 15)
                {
                    f _list20 = iprot.k();
                    // Each id-1 field starts a fresh list, so a repeated field replaces earlier
                    // entries rather than adding to them.
                    explorerIds = new ArrayList<String>(_list20.b);
                    for (int _i21 = 0; _i21 < _list20.b; ++_i21)
                    {
                        String _elem22;
                        _elem22 = iprot.s();
                        explorerIds.add(_elem22);
                    }
                    iprot.l();
                } else {
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
			// All ids other than 1, including unknown ones, are passed to l.a, like a type
			// mismatch.
			default:
                    l.a(iprot, __field.a, 2147483647);
                break;
            }
            iprot.g();
        }
        iprot.u();
    }
}
