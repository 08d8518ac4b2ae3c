package device.source;

import app.device.rpc.Device;

/** A more stable container that can be stored in an adapter's internal list of deviceList */
public final class DeviceItem extends Device
{
  /**
   * Equality and hashing depend only on this device's id.
   */
  public Device device;

  public DeviceItem(final Device device)
  {
    super(device);
    this.device = device;
  }

/**
  * Two items are equal when their wrapped devices have the same id.
  * @param o
  * @return
  */
  @Override
  public boolean equals(Object o)
  {
    boolean ret = false;

    if ( (o != null) && (o instanceof DeviceItem) )
    {
      DeviceItem i = (DeviceItem)o;
      // Items match by uuid alone; a null uuid throws NullPointerException here and in hashCode.
      ret = this.device.uuid.equals(i.device.uuid);
    }

    return ret;
  }

  @Override
  public int hashCode()
  {
    return device.uuid.hashCode();
  }
}
