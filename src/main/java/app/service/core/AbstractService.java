/*
 * Base service that stores one callback object given by the caller and returns it unchanged,
 * reports no tag, and takes its other behaviour from ServiceDefaults.
 */
package app.service.core;

import app.device.rpc.CallbackData;
import app.device.rpc.ServiceDescription;

public abstract class AbstractService extends ServiceDefaults implements CallbackService {
    /**
     * Held as given: setCallback replaces it and getCallback returns the same reference.
     */
    public CallbackData callback;

    @Override
    public void setCallback(CallbackData callback) {
        this.callback = callback;
    }

    /**
     * Each call builds a new description with its flags set to zero.
     */
    @Override
    public ServiceDescription getDescription() {
        ServiceDescription description = new ServiceDescription();
        description.flags = 0;
        return description;
    }

    @Override
    public CallbackData getCallback() {
        return callback;
    }

    @Override
    public String getTag() {
        return null;
    }
}
