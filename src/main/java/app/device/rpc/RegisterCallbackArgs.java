package app.device.rpc;

import org.apache.thrift.protocol.TField;

/** The arguments of registerCallback. */
public class RegisterCallbackArgs {
    public static final TField HOST_FIELD_DESC = new TField("host", (byte) 11, (short) 1);
    public static final TField NAME_FIELD_DESC = new TField("name", (byte) 11, (short) 2);
    public static final TField FLAGS_FIELD_DESC = new TField("flags", (byte) 8, (short) 3);
    public static final TField PORT_FIELD_DESC = new TField("port", (byte) 6, (short) 4);
    public static final TField TIMEOUT_FIELD_DESC = new TField("timeout", (byte) 8, (short) 5);

    public String host;
    public String name;
    public int flags;
    public short port;
    public int timeout;

    public RegisterCallbackArgs(String host, String name, int flags, short port, int timeout) {
        this.host = host;
        this.name = name;
        this.flags = flags;
        this.port = port;
        this.timeout = timeout;
    }
}
