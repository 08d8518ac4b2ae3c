/*
 * A service that holds one callback object and exposes an identifying tag.
 */
package app.service.core;

import app.device.rpc.CallbackData;

public interface CallbackService extends Service2 {
    void setCallback(CallbackData callback);

    String getTag();

    CallbackData getCallback();
}
