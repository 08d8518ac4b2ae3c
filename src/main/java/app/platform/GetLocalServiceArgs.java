package app.platform;

import android.content.Context;

import app.device.rpc.EncryptionMode;
import app.device.rpc.ServiceFeatures;
import app.device.rpc.Visibility;

import java.util.ArrayList;
import java.util.List;

/**
 * One service entry of the calbedor XML as WhisperlinkConfig reads it, from which
 * app.calbedor.config.ServiceDescription is built: the service id (deviceId), its access levels
 * (appChannels), security levels (serviceEntries), feature flags (deviceChannels), version (port),
 * name (token), custom action and service (model, brand) and the app it comes from.
 */
public class GetLocalServiceArgs {
    public Context context;
    public String packageName;
    public String deviceId;
    public List<Visibility> appChannels = new ArrayList<Visibility>();
    public List<EncryptionMode> serviceEntries = new ArrayList<EncryptionMode>();
    public List<ServiceFeatures> deviceChannels = new ArrayList<ServiceFeatures>();
    public Short port;
    public String token;
    public String model;
    public String brand;
}
