/*
 * Checked exception for request failures, built from an error code and a message.
 */
package app.activation.request;

public class RequestException extends Exception {
    public RequestException(int errorCode, String message) {
        super(message);
    }
}
