package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.l;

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

    /**
     * Leaves both fields null; read sets only the fields that actually appear in the input.
     */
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
     * Arguments are wire name, type byte and field id. Read matches __field.b against the id and
     * __field.a against the type byte.
     */
    public static final d descriptionField = new d("description", (byte)12, (short)1);
    public static final d internalTransportsField = new d("internalTransportsSupported", (byte)15, (short)2);

    /**
     * Fields may arrive in any order. The loop stops at the first field whose type byte is 0, and
     * any field that never appears keeps its prior value.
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
                // If id 1 appears twice, the second description replaces the first.
                if (__field.a == 12)
                {
                    description = new ServiceDescription();
                    description.read(iprot);
                } else {
                    // A wrong type byte for a known id goes the same way as an unknown id, and the
                    // field is left as it was.
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
            case 2:
                if (__field.a == 15)
                {
                    f _list24 = iprot.k();
                    // The capacity is the count taken from the input. A count of 0 gives an empty
                    // list, not null.
                    internalTransportsSupported = new ArrayList<String>(_list24.b);
                    for (int _i25 = 0; _i25 < _list24.b; ++_i25)
                    {
                        String _elem26;
                        _elem26 = iprot.s();
                        internalTransportsSupported.add(_elem26);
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
