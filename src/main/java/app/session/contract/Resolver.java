/*
 * Turns a session string into a Marker that collects entries and sends them.
 */
package app.session.contract;

public interface Resolver {
    Marker resolve(String session);
}
