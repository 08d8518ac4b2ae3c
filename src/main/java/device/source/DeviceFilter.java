package device.source;

import app.device.rpc.Device;

/**
 * Consulted only for devices not already in the list.
 */
public abstract interface DeviceFilter
{

  /**
   *
   * @return true if the device should be accepted
   * and shown in the list. Return false if it should be filtered out.
   */
  abstract boolean accepts(Device device);
}
