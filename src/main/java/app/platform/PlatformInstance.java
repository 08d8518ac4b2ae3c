/*
 * Marker interface that ties a platform object to a callback type and declares no methods.
 */
package app.platform;

public interface PlatformInstance<T extends PlatformCallback> {
}
