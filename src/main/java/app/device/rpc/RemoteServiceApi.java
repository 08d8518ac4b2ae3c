/*
 * Declares the remote operations on a device's services. They read and exchange service sets,
 * report found or lost services, add and remove user listeners, and fetch exporter, service, user
 * and device details. Each method maps to one request and one reply.
 */
package app.device.rpc;

import java.util.List;

/**
 * Implemented by RemoteServiceApiClient, where every method is a blocking remote call and checked protocol
 * errors surface unchecked. Void methods still wait for the reply.
 */
public interface RemoteServiceApi {
	  public DeviceServices getDeviceServices() throws org.apache.thrift.TException;

	  /**
	   * The client sends the second argument as the sid field of the request, after theirServices.
	   */
	  public DeviceServices exchangeDeviceServices(DeviceServices theirServices, String from) throws org.apache.thrift.TException;

	  public void remoteServicesFound(Device remote, List<ServiceDescription> descs, String filter) throws org.apache.thrift.TException;
	  public void remoteServicesLost(Device remote, List<ServiceDescription> descs, String filter) throws org.apache.thrift.TException;

	  /**
	   * deliverNow is sent even when cb is null.
	   */
	  public void registerUserListener(CallbackData cb, boolean deliverNow) throws org.apache.thrift.TException;
	  public void deregisterUserListener(CallbackData cb) throws org.apache.thrift.TException;

	  public CallbackData getDataExporterFor(String id) throws org.apache.thrift.TException;
	  public DeviceServices getDeviceServicesBySid(String sid) throws org.apache.thrift.TException;

	  public ServiceDescription getLocalService(String sid) throws org.apache.thrift.TException;
	  public UserInfo getCurrentUserInfo(boolean cached) throws org.apache.thrift.TException;
	  public Device getFullDeviceInfo() throws org.apache.thrift.TException;
}
