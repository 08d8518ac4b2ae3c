/*
 * Handles the reply to the did request sent by ActivationManager.startRequest. A transport
 * failure, or a reply that is null, unsuccessful or without data, goes only to the configured
 * didCallback; no retry or follow-up request starts from here. On success the did entity is
 * stored, the delayed install is scheduled, sign-in is started, and only then is didCallback told.
 * A missing config or callback skips the notification but not the other steps.
 */
package activation.core;

import com.elvino.transfer.feature.activation.publish.entity.DidEntity;
import com.elvino.transfer.library.base.entity.BaseRequestEntity;

import app.activation.ActivationData;
import app.activation.contract.config.ActivationConfig;
import app.activation.request.RequestException;
import app.activation.state.Logger2;
import app.network.http.NetworkRequest;

public class GetDidCallback implements NetworkRequest.ResponseListener {
    /**
     * Manager whose config supplies the callbacks and whose install and sign-in steps run after a
     * did arrives.
     */
    public final ActivationManager manager;

    public GetDidCallback(ActivationManager activationManager) {
        this.manager = activationManager;
    }

    @Override
    public void onResponseFailure(Exception exception, Object tag) {
        Logger2.log("Activation", "GetDidRequest, onResponseFailure msg: " + exception.getMessage(), new Object[0]);
        ActivationConfig activationConfig = this.manager.config;
        if (activationConfig != null && activationConfig.didCallback != null) {
            activationConfig.didCallback.onError(exception);
        }
    }

    @Override
    public void onResponseSuccess(Object data, Object tag, boolean isCache) {
        String message;
        BaseRequestEntity baseRequestEntity = (BaseRequestEntity) data;
        if (baseRequestEntity == null || !baseRequestEntity.isSuccess() || baseRequestEntity.getData() == null) {
            Logger2.log("Activation", "GetDidRequest, onResponseSuccess onFailed", new Object[0]);
            ActivationConfig activationConfig = this.manager.config;
            if (activationConfig != null && activationConfig.didCallback != null) {
                // A missing reply is reported with status -1 and message "unknown", matching the
                // other request callbacks.
                int status = baseRequestEntity == null ? -1 : baseRequestEntity.getStatus();
                if (baseRequestEntity == null) {
                    message = "unknown";
                } else {
                    message = baseRequestEntity.getMsg();
                }
                activationConfig.didCallback.onError(new RequestException(status, message));
                return;
            }
            return;
        }
        Logger2.log("Activation", "GetDidRequest, onResponseSuccess: " + baseRequestEntity.getData(), new Object[0]);
        // The did is stored before the install is scheduled because the install check requires a
        // did. Scheduling comes before sign-in, so a sign-in reply that asks for a reinstall is
        // still held by the delay flag.
        ActivationData.getInstance().setDidEntity((DidEntity) baseRequestEntity.getData());
        this.manager.waitInvokeInstall();
        this.manager.invokeSignin();
        ActivationConfig activationConfig = this.manager.config;
        if (activationConfig != null && activationConfig.didCallback != null) {
            activationConfig.didCallback.onSuccess((DidEntity) baseRequestEntity.getData());
        }
    }
}
