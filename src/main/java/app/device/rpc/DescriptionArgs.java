package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.l;

public final class DescriptionArgs implements Serializable
{

    /**
     * The ServiceDescription to be used as argument.
     */
    public ServiceDescription description;

    public DescriptionArgs()
    {
    }

    public DescriptionArgs(
        ServiceDescription description)
    {
        this();
        this.description = description;
    }

    /**
     * Type byte 12 here is what read checks for id 1.
     */
    public static final d descriptionField = new d("description", (byte)12, (short)1);

    /**
     * Only id 1 with type byte 12 fills description. Other ids and mismatched types are passed to
     * l.a, and a missing field leaves it null.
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
                    // A new object per occurrence, so a repeated id 1 keeps only the last value.
                    description = new ServiceDescription();
                    description.read(iprot);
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
