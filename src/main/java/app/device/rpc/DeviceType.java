package app.device.rpc;

import java.io.Serializable;

/**
 * A device's type as its mDNS record gives it ("t"; Device.deviceType): unknown, or a WhisperCast
 * display (a screen that a duplicate record of the same device may stand for).
 */
public class DeviceType implements org.apache.thrift.TEnum, Serializable {

  public static final DeviceType UNKNOWN = new DeviceType(0);

  public static final DeviceType WHISPERCAST_DISPLAY = new DeviceType(1);

  public final int value;

  public DeviceType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return this.value;
  }
}
