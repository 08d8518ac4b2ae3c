/*
 * Holds a CallbackData result as a struct under field id 0, with no serialization method of its
 * own.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;

public final class RegisterResultHolder implements Serializable
{

    public CallbackData success;

    public RegisterResultHolder()
    {
    }

    public static final TField successField = new TField("success", (byte)12, (short)0);

}
