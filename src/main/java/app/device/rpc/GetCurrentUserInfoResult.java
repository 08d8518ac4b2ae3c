package app.device.rpc;

import org.apache.thrift.protocol.TField;

/** The reply of getCurrentUserInfo (field 0). */
public class GetCurrentUserInfoResult {
    public static final TField successField = new TField("success", (byte) 12, (short) 0);

    public UserInfo success;
}
