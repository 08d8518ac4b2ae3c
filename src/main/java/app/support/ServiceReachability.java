/*
 * Checks whether a remote device can serve an endpoint. It first reads this device's registered
 * services over a local connection, then sends them to the remote device over a connection built
 * from the client description. Each step returns false on missing input or a Thrift error, and
 * each connection is closed in a finally block.
 */
package app.support;

import app.device.rpc.DescriptionBuilder;
import app.device.rpc.RegistrarClient;
import app.device.rpc.Device;
import app.device.rpc.DeviceServices;
import app.device.rpc.RemoteServiceApi;
import app.device.rpc.ServiceDescription;
import app.device.rpc.RemoteServiceApiClient.ServiceClientFactory;
import app.util.AndroidUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServiceReachability {

	static public boolean checkServiceAvailable(Device device, String endpointName) {
		if ((device == null) || AndroidUtils.isEmpty(endpointName)) {
			return false;
		}
		// Normalizing can produce an empty name, which is rejected like a missing one.
		endpointName = AndroidUtils.normalizeEndpoint(endpointName);
		if (AndroidUtils.isEmpty(endpointName)) {
			return false;
		}

		DeviceServices services = null;
		ServiceConnector<DescriptionBuilder, RegistrarClient> client = null;
		try {
			client = AndroidUtils.createLocalConnection();
			DescriptionBuilder builder = client.getClient();
			List<ServiceDescription> descriptions = builder.getLocalRegisteredServices();
			// With no registered services or no record for the local device, services stays null
			// and the check returns false.
			if (descriptions != null && !descriptions.isEmpty()) {
				Device thisDevice = builder.getDevice(AndroidUtils.getLocalDeviceId());
				if (thisDevice != null)
					services = new DeviceServices(thisDevice, descriptions);
			}
		} catch (org.apache.thrift.TException e) {
			// services stay null, so the check fails below
		} finally {
			if (client != null)
				client.close();
		}

		if (services == null) {
			return false;
		}

		ServiceDescription clientDescription = AndroidUtils.getClientDescription();

		ServiceConnector vrmfConnection = new ServiceConnector<>(device, clientDescription, new ServiceClientFactory());
		try {
			// Connects with retries and a 10-second timeout; the result is true only if the
			// exchange call returns without throwing.
			RemoteServiceApi remote = (RemoteServiceApi) vrmfConnection.connectWithRetries((int) TIMEOUT_MILLIS);
			remote.exchangeDeviceServices(services, endpointName);
		} catch (org.apache.thrift.TException e) {
			return false;
		} finally {
			vrmfConnection.close();
		}
		return true;
	}

	public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);
}
