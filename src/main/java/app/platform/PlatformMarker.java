/*
 * Empty class with no fields or methods.
 */
package app.platform;

public class PlatformMarker {
}
