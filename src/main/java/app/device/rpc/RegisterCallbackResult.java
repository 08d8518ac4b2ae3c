package app.device.rpc;

/** The reply of registerCallback (field 0): the callback as the registrar registered it. */
public class RegisterCallbackResult {
    public CallbackData success;
}
