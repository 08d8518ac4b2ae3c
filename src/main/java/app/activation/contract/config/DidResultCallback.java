/*
 * Success-or-error callback for a DidEntity result, same shape as DidCallback.
 */
package app.activation.contract.config;

import com.elvino.transfer.feature.activation.publish.entity.DidEntity;

public interface DidResultCallback {
    void onSuccess(DidEntity data);

    void onError(Exception e);
}
