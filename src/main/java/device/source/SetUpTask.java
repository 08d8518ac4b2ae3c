/*
 * Brings a DefaultDeviceDataSource online. It marks the source ready and creates its callback
 * server on first use. If the server is not running, it is started and registered with the
 * registrar. Finally, any fill requested before set-up is run.
 */
package device.source;

import app.device.rpc.CallbackData;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.RegistrarClient;
import app.service.core.CallbackService;
import app.support.AppLog;
import app.support.ServiceConnector;
import app.support.ThreadUtils;
import app.util.AndroidUtils;

/**
 * Starts the registrar callback and registers it with the registrar.
 *
 */
public class SetUpTask implements Runnable {
    public final DefaultDeviceDataSource source;

    public SetUpTask(DefaultDeviceDataSource source) {
        this.source = source;
    }

    @Override
    public void run() {

        AppLog.debug("DefaultDeviceDataSource", "setUp", null);
        // ready is set first, so requestFill calls from here on post their own FillTask instead of
        // only setting needsFill.
        source.ready = true;

        // create server, if necessary
        if (source.callback == null) {
            // The server is built once and reused by later set-ups. It carries this source's
            // RegistrarCallback.
            source.registrar = new RegistrarCallback(source);
            CallbackService[] c = { source.registrar };
            source.callback = AndroidUtils.createServer("DefaultDeviceDataSource", c, 10);
        }

        // Start and registration are skipped when the server is already running, so a repeated
        // set-up doesn't register the listener again.
        if (!source.callback.started) {

            try {
                AppLog.debug("DefaultDeviceDataSource",
                        "setUp - starting callback:" + source.callback, null);
                source.callback.start();
                // register registrar listener
                CallbackData data = source.registrar.getCallback();
                // The connector is closed in the finally even if addRegistrarListener throws. A
                // TException from start or registration is only logged.
                ServiceConnector<DescriptionBuilder, RegistrarClient> con = AndroidUtils.getConnector();
                try {

                    con.getClient().addRegistrarListener(data);
                } finally {
                    con.close();
                }
            } catch (org.apache.thrift.TException y2) {

                AppLog.error("DefaultDeviceDataSource",
                        "Internal Error. Registrar down after got service up notification.", y2);
            }
        }

        // A fill requested before ready was set runs once here, and the flag is then cleared.
        if (source.needsFill) {
            ThreadUtils.runOnMainThread("DefaultDeviceDataSource_fill", new FillTask(source));
            source.needsFill = false;
        }
    }
    
}
