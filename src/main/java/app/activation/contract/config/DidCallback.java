/*
 * Receives the DidEntity on success or the exception that ended the call.
 */
package app.activation.contract.config;

import com.elvino.transfer.feature.activation.publish.entity.DidEntity;

public interface DidCallback {

    void onSuccess(DidEntity data);

    void onError(Exception e);
}
