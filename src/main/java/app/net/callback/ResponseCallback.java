package app.net.callback;

import app.network.http.NetworkRequest;

/**
 * Hands a request's result to the listener; type tags the kind of request it belongs to.
 */
public class ResponseCallback<T> implements NetworkRequest.ResponseListener<T> {
    public final int type;
    public final NetworkRequest.ResponseListener<T> listener;

    public ResponseCallback(int type, NetworkRequest.ResponseListener<T> listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(T data, Object tag, boolean isCache) {
        if (listener != null) {
            listener.onResponseSuccess(data, tag, isCache);
        }
    }

    @Override
    public void onResponseFailure(Exception exception, Object tag) {
        if (listener != null) {
            listener.onResponseFailure(exception, tag);
        }
    }
}
