/*
 * Takes a DefaultDeviceDataSource offline. It clears ready, unregisters and stops the callback
 * server if one was created, and drops any pending fill request.
 */
package device.source;

import app.support.AppLog;
import app.util.AndroidUtils;

/**
 * Unregisters the registrar callback and stops it.
 *
 */
public class TearDownTask implements Runnable {
	public final DefaultDeviceDataSource source;
	public TearDownTask(DefaultDeviceDataSource source) {
		this.source = source;
	}
	
    @Override
    public void run() {
        AppLog.debug("DefaultDeviceDataSource", "tearDown", null);
        // Cleared first, so from now on requestFill only records needsFill.
        source.ready = false;

        if (source.callback != null) {
            AppLog.debug("DefaultDeviceDataSource", "tearDown - regular tearDown", null);
            try {
                // A TException here is logged, and the server is still stopped below.
                AndroidUtils.unregisterCallback(source.registrar.getCallback());
            } catch (org.apache.thrift.TException e) {
                AppLog.error("DefaultDeviceDataSource", "exception in tearDown", e);
            }

            AppLog.debug("DefaultDeviceDataSource",
                    "tearDown - stopping callback:" + source.callback, null);
            // callback is not set to null, so a later SetUpTask reuses this server instead of
            // building a new one.
            source.callback.stopDefault();
        }

        // clean state
        source.needsFill = false;
    }


}
