/*
 * Exception that keeps its cause in its own public field; super receives only the message, so
 * getCause does not return the cause.
 */
package net.gardanex;

public class ServiceException extends Exception {
    public static final long serialVersionUID = -8157193447924764523L;
    public final Exception cause;

    public ServiceException(String message, Exception cause) {
        super(message);
        this.cause = cause;
    }
}
