/*
 * Plain holder of platform setup values: three lists that start empty, a port and token that start
 * null, and app and device identity fields left unset.
 */
package app.platform;

import android.content.Context;

import app.device.rpc.EncryptionMode;
import app.device.rpc.ServiceFeatures;
import app.device.rpc.Visibility;

import java.util.ArrayList;
import java.util.List;

public class PlatformSettings {

  public List<Visibility> appChannels = new ArrayList<Visibility>();
  public List<EncryptionMode> serviceEntries = new ArrayList<EncryptionMode>();
  public List<ServiceFeatures> deviceChannels = new ArrayList<ServiceFeatures>();
  public Short port = null;
  public String token = null;
  public String packageName;
  public Context context;
  public String deviceId;
  public String brand;
  public String model;

}
