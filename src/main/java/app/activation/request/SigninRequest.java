/*
 * Request whose response is typed as BaseRequestEntity wrapping a SigninEntity; the explicit Type
 * passed in is forwarded to TypedRequest for parsing.
 */
package app.activation.request;

import com.elvino.transfer.feature.activation.publish.entity.SigninEntity;
import com.elvino.transfer.library.base.entity.BaseRequestEntity;

import java.lang.reflect.Type;

import app.network.http.BodyRequest.RequestParams;

public class SigninRequest extends TypedRequest<BaseRequestEntity<SigninEntity>> {
    public SigninRequest(RequestParams<BaseRequestEntity<SigninEntity>> params, Type type) {
        super(params, type);
    }

}
