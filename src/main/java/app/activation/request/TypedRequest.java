/*
 * NemoRequest subclass that stores an optional response Type; when it is non-null it replaces the
 * type the parent would resolve, otherwise resolution falls back to the parent.
 */
package app.activation.request;

import java.lang.reflect.Type;

import app.net.client.NemoRequest;
import app.network.http.BodyRequest.RequestParams;

public class TypedRequest<T> extends NemoRequest<T> {
    public Type type;
    
    public TypedRequest(RequestParams<T> params, Type type) {
        super(params);
        this.type = type;
    }

    @Override
    public boolean dataNeedDecode() {
        return super.dataNeedDecode();
    }

    @Override
    public Type resovleClazzInfo() {
        // 如果参数提供了类型，使用参数提供的类型；否则调用父类方法
        return type != null ? type : super.resovleClazzInfo();
    }
}
