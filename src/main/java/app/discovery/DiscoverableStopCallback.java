/*
 * Sends the same notification as the start callback: on connection the proxy's onDiscoveryComplete
 * receives the explorer's identifier, and onProgress logs the status code as an error.
 */
package app.discovery;

import app.device.rpc.ConnectivityEvent;
import app.support.AppLog;
import app.support.ServiceConnector;

public class DiscoverableStopCallback implements ServiceConnector.ConnectionCallback {
	/**
	 * Its getId value is the only data passed to the listener.
	 */
	public final Explorer explorer;

	public DiscoverableStopCallback(RegistrarService registrarService, Explorer aExplorer) {
		explorer = aExplorer;
	}

	@Override
	public void onConnected(Object aProxy) throws org.apache.thrift.TException {
		((ConnectivityEvent.ListenerCallback) aProxy).onDiscoveryComplete(explorer.getId());
	}

	@Override
	public void onProgress(int status) {
		AppLog.e("RegistrarService", "Failed to connect to discoverable complete callback: " + status, null);
	}
}
