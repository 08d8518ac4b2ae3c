package app.platform;

/**
 * The store of known devices that the platform's service host hands out (KnownDeviceDatabase).
 */
public interface DatabaseProvider {
}
