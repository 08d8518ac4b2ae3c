/*
 * Delivers a service-removed event: when the connector supplies a listener proxy, onServiceRemoved
 * receives the stored device, description and channel id, and a failed connection is logged with
 * its status.
 */
package app.discovery;

import app.device.rpc.Device;
import app.device.rpc.ConnectivityEvent;
import app.device.rpc.ServiceDescription;
import app.support.AppLog;
import app.support.ServiceConnector;

public class ServiceRemovedCallback implements ServiceConnector.ConnectionCallback {
	public final Device device;
	public final String serviceName;
	public final ServiceDescription description;

	public ServiceRemovedCallback(RegistrarService registrarService, Device aDevice, ServiceDescription aDescription, String aChannelId) {
		device = aDevice;
		description = aDescription;
		// serviceName holds the channel id given as the last constructor argument, and is sent as
		// the third onServiceRemoved argument.
		serviceName = aChannelId;
	}

	@Override
	public void onConnected(Object aProxy) throws org.apache.thrift.TException {
		((ConnectivityEvent.ListenerCallback) aProxy).onServiceRemoved(device, description, serviceName);
	}

	@Override
	public void onProgress(int status) {
		AppLog.e("RegistrarService", "Failed to connect to service removed callback: " + status, null);
	}
}
