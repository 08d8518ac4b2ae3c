/*
 * Checked exception for a failed response whose message is the given reason.
 */
package app.network.http;

import okhttp3.Headers;

public class ResponseException extends Exception {

    public ResponseException(Headers headers, int statusCode, String reason) {
        super(reason);
    }
}
