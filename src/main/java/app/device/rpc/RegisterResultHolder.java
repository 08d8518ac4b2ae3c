package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;

public final class RegisterResultHolder implements Serializable
{

    public CallbackData success;

    public RegisterResultHolder()
    {
    }

    /**
     * Id 0 with type byte 12 matches the success slot of the other result classes.
     */
    public static final d successField = new d("success", (byte)12, (short)0);

}
