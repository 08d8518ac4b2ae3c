/*
 * Unchecked exception with only the default constructor, so it carries no message or cause.
 */
package app.platform;

public class RegistrarException extends RuntimeException {
    public static final long serialVersionUID = 1;
}
