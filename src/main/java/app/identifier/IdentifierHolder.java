package app.identifier;

/**
 * Empty type, accepted by the ServiceIdConnection constructor.
 */
public class IdentifierHolder {
}
