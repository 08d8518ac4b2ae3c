/*
 * Request typed as BaseRequestEntity of DidEntity, identical in shape to DidRequest but a distinct
 * class; the given Type is forwarded to TypedRequest.
 */
package app.activation.request;

import com.elvino.transfer.feature.activation.publish.entity.DidEntity;
import com.elvino.transfer.library.base.entity.BaseRequestEntity;

import java.lang.reflect.Type;

import app.network.http.BodyRequest.RequestParams;

public class DidStatusRequest extends TypedRequest<BaseRequestEntity<DidEntity>> {
    public DidStatusRequest(RequestParams<BaseRequestEntity<DidEntity>> params, Type type) {
        super(params, type);
    }
}
