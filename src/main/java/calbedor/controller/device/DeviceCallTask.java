/*
 * Runs one remote player call on a device's serial executor. It opens a connection for the device,
 * hands the connected RemotePlayer to the DeviceCall, and closes the connection afterwards
 * whatever the outcome. Failures are rethrown as exceptions that callers see wrapped by
 * Future.get.
 */
package calbedor.controller.device;

import android.util.Log;

import app.support.ServiceConnector;
import media.player.remote.rpc.ErrorCode;
import media.player.remote.rpc.RemotePlayer;
import media.player.remote.rpc.SimplePlayerException;

import java.io.IOException;
import java.util.concurrent.Callable;

public class DeviceCallTask implements Callable {

    public final String errorMessage;
    public final PlayerDeviceImpl.DeviceCall deviceCall;
    public final PlayerDeviceImpl outer;

    public DeviceCallTask(PlayerDeviceImpl playerDevice, PlayerDeviceImpl.DeviceCall deviceCall, String errorMessage) {
        this.errorMessage = errorMessage;
        this.deviceCall = deviceCall;
        this.outer = playerDevice;
    }

    @Override
    public Object call() throws IOException {
        ServiceConnector connection = PlayerRegistry.getConnection(outer.device);
        String msg1 = "callService.run() - connection=" + connection;
        RemotePlayer client;
        try {
            client = (RemotePlayer) connection.connect();
            String msg2 = "callService.run() - client=" + client;

            return deviceCall.invoke(client);
        } catch (SimplePlayerException e) {
            Log.e("PlayerDeviceImpl", "SimplePlayerException: ", e);
            // INVALID maps to IllegalArgumentException and FAILED maps to IllegalStateException;
            // any other error code becomes an IOException carrying this task's message.
            if (e.error == ErrorCode.INVALID)
                throw new IllegalArgumentException(e.message);
            else if (e.error == ErrorCode.FAILED)
                throw new IllegalStateException(e.message);
            throw new IOException(errorMessage, e);

        } catch (Exception e) {
            Log.e("PlayerDeviceImpl", "Exception: ", e);
            throw new IOException(errorMessage, e);
        } finally {
            // Runs on success and on every exception path, so each call opens and closes its own
            // connection.
            connection.close();
        }
    }
}
