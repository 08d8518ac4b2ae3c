package app.device.rpc;

import java.io.Serializable;
import java.util.List;
import app.util.StringFormatter;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;

public final class GetAvailableExplorersResult implements Serializable
{

    public List<String> success;

    public GetAvailableExplorersResult()
    {
    }

    public static final d successField = new d("success", (byte)15, (short)0);

    public void write(i oprot)
    {
        StringFormatter.format("getAvailableExplorers_result",oprot);
        // A null success writes no field. An empty list still writes a field with a count of 0.
        if (this.success != null)
        {
            oprot.a(successField);
            {
                // The count must equal the number of strings written below. Type byte 11 matches
                // the string fields elsewhere.
                oprot.a(new f((byte)11, success.size()));
                for (String _iter23 : success)
                {
                    oprot.a(_iter23);
                }
                oprot.x();
            }
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }

}
