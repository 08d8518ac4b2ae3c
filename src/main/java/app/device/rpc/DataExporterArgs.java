package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.l;

public final class DataExporterArgs implements Serializable
{

    public ServiceDescription dataExporter;

    public DataExporterArgs()
    {
    }

    public DataExporterArgs(
        ServiceDescription dataExporter)
    {
        this();
        this.dataExporter = dataExporter;
    }

    /**
     * Type byte 12 is checked in read before dataExporter is built.
     */
    public static final d dataExporterField = new d("dataExporter", (byte)12, (short)1);

    /**
     * Only id 1 with type byte 12 fills dataExporter. Others are passed to l.a, and a missing
     * field leaves it null.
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
                    // Replaced, not merged, if id 1 appears more than once.
                    dataExporter = new ServiceDescription();
                    dataExporter.read(iprot);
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
