/*
 * Exposes the managed services that count as devices, as an array.
 */
package app.device;

public interface DeviceList {
  
  public ManagedService[] getDevices();
}
