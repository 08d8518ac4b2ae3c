package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;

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
     * Type byte 11 is the one the read methods pair with iprot.readString() string reads.
     */
    public static final TField dataProviderField = new TField("dataProvider", (byte)11, (short)1);

}
