package app.device.rpc;

import java.util.List;

/**
 * Implemented by ServiceClient2, where every method is a blocking remote call and checked protocol
 * errors surface unchecked. Void methods still wait for the reply.
 */
public interface RemoteServiceApi {
	  public DeviceServices getDeviceServices();

	  public DeviceServices exchangeDeviceServices(DeviceServices theirServices, String from);

	  public void remoteServicesFound(Device remote, List<ServiceDescription> descs, String filter);
	  public void remoteServicesLost(Device remote, List<ServiceDescription> descs, String filter);

	  public void registerUserListener(CallbackData cb, boolean deliverNow);
	  public void deregisterUserListener(CallbackData cb);

	  public CallbackData getDataExporterFor(String id);
	  public DeviceServices getDeviceServicesBySid(String sid);

	  public ServiceDescription getLocalService(String sid);
	  public UserInfo getCurrentUserInfo(boolean cached);
	  public Device getFullDeviceInfo();
}
