package net.gardanex;

import org.apache.thrift.transport.TTransportException;

/**
 * Carries an integer status code with an optional message or cause. Every constructor passes
 * straight to the base class.
 */
public class CodedException extends TTransportException {
    /**
     * Base constructor.
     *
     * @param status The error code.
     */
    public CodedException(int status) {
        super(status);
    }

    /**
     * Base constructor.
     *
     * @param status  The error code.
     * @param message Message string.
     */
    public CodedException(int status, String message) {
        super(status, message);
    }

    /**
     * Base constructor.
     *
     * @param status The error code.
     * @param cause  Throwable which caused this exception.
     */
    public CodedException(int status, Throwable cause) {
        super(status, cause);
    }
}
