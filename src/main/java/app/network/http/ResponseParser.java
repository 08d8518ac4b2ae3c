package app.network.http;

import androidx.annotation.NonNull;

import w.i0;

public interface ResponseParser<T> {
    public T parseResponse(i0 response, @NonNull String responseString);
}
