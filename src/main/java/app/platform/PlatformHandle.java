/*
 * Empty interface; getDescriptor implementations return the hash services helper as this type.
 */
package app.platform;

public interface PlatformHandle {
}
