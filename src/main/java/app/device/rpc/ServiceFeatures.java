package app.device.rpc;

import java.io.Serializable;

/**
 * Feature bits of a service (ServiceDescription.flags); several are or-ed together. Like
 * Visibility, equals is not overridden.
 */
public class ServiceFeatures implements org.apache.thrift.TEnum, Serializable {

  public static final ServiceFeatures NONE = new ServiceFeatures(0);

  public static final ServiceFeatures BRIDGE = new ServiceFeatures(1);

  public static final ServiceFeatures DIRECT_CONNECTION = new ServiceFeatures(2);

  public static final ServiceFeatures SYMMETRIC_DISCOVERY = new ServiceFeatures(4);

  public static final ServiceFeatures DIRECT_APP_CONNECTION = new ServiceFeatures(8);

  public final int value;

  public ServiceFeatures(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return this.value;
  }

  /**
   * Names must match exactly, including case; anything else, null included, returns null.
   */
  public static ServiceFeatures fromString(String name) {
    if ("NONE".equals(name)) {
      return NONE;
    } else if ("BRIDGE".equals(name)) {
      return BRIDGE;
    } else if ("DIRECT_CONNECTION".equals(name)) {
      return DIRECT_CONNECTION;
    } else if ("SYMMETRIC_DISCOVERY".equals(name)) {
      return SYMMETRIC_DISCOVERY;
    } else if ("DIRECT_APP_CONNECTION".equals(name)) {
      return DIRECT_APP_CONNECTION;
    } else {
      return null;
    }
  }

}
