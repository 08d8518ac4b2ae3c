package app.network.http;

/**
 * The type Network exception.
 */
public class NetworkException extends java.io.IOException {

    /**
     * Instantiates a new Network exception.
     *
     * @param message the message
     */
    public NetworkException(String message) {
        super(message);
    }
}
