package app.device.rpc;

import java.io.Serializable;
import java.util.List;
import app.util.StringFormatter;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.j;

public final class GetAllServicesResult implements Serializable
{

    public List<DeviceServices> success;

    public GetAllServicesResult()
    {
    }

    public static final d successField = new d("success", (byte)15, (short)0);

    public void write(i oprot) throws j
    {
        StringFormatter.format("getAllServices_result",oprot);
        if (this.success != null)
        {
            oprot.a(successField);
            {
                // The count written here is success.size() and must equal the number of elements
                // the loop writes. For example, 3 services give a count of 3 followed by 3 writes.
                oprot.a(new f((byte)12, success.size()));
                for (DeviceServices _iter7 : success)
                {
                    _iter7.write(oprot);
                }
                // These calls run after the elements, so the list is closed out even when it is
                // empty.
                oprot.x();
            }
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }

}
