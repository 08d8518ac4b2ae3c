package app.network.http;

import w.y_2;

public class ResponseException extends Exception {

    public ResponseException(y_2 headers, int statusCode, String reason) {
        super(reason);
    }
}
