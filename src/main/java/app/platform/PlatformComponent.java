/*
 * Marker type for platform components; PlatformApi's component lookups are bounded by it.
 */
package app.platform;

public interface PlatformComponent {
}
