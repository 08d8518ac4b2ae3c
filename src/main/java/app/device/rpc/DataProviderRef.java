package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;

public final class DataProviderRef implements Serializable
{

    /**
     * The ID of the dataProvider.
     */
    public String dataProvider;

    public DataProviderRef()
    {
    }

    public DataProviderRef(
        String dataProvider)
    {
        this();
        this.dataProvider = dataProvider;
    }

    /**
     * Type byte 11 is the one the read methods pair with iprot.s() string reads.
     */
    public static final d dataProviderField = new d("dataProvider", (byte)11, (short)1);

}
