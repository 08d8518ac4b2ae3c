package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;

public final class ServiceResultHolder implements Serializable
{

    public DeviceServices success;

    public ServiceResultHolder()
    {
    }

    /**
     * Id 0 with type byte 12, the success slot shared by the result classes.
     */
    public static final TField successField = new TField("success", (byte)12, (short)0);

}
