/*
 * Receives the SigninEntity on success or the exception on failure.
 */
package app.activation.contract.config;

import com.elvino.transfer.feature.activation.publish.entity.SigninEntity;

public interface SigninCallback {
    void onSuccess(SigninEntity data);
    void onError(Exception e);
}
