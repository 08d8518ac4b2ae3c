/*
 * Turns an OkHttp response and its body string into a typed result.
 */
package app.network.http;

import androidx.annotation.NonNull;

import okhttp3.Response;

public interface ResponseParser<T> {
    public T parseResponse(Response response, @NonNull String responseString);
}
