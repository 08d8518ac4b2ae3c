package app.discovery;

import app.device.rpc.ConnectivityEvent;
import app.support.AppLog;
import app.support.ServiceConnector;

/**
 * Tells a registrar callback that the explorer's search stopped, using the explorer's getId.
 * Connection failures are only logged.
 */
public class SearchStoppedNotifier implements ServiceConnector.ConnectionCallback {
	public final Explorer explorer;

	public SearchStoppedNotifier(RegistrarService registrarService, Explorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onConnected(Object proxy) throws org.apache.thrift.TException {
		((ConnectivityEvent.ListenerCallback) proxy).onSearchComplete(explorer.getId());
	}

	@Override
	public void onProgress(int status) {
		AppLog.e("RegistrarService", "Failed to connect to search complete callback: " + status, null);
	}
}
