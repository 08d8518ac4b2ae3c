/*
 * A single check for whether a service can be used right now.
 */
package app.service.core;

public interface Availability {
    boolean isAvailable();
}
