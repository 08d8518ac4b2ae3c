/*
 * Receives status pushes from remote players and passes each one to the app listeners of the
 * matching device. The device is found by id in PlayerRegistry.adapters, which addStatusListener
 * fills, so ids without an entry are ignored.
 */
package calbedor.controller.device;

import android.util.Log;

import app.service.core.AbstractService;
import media.player.api.Player;
import media.player.remote.rpc.SimplePlayerStatus;
import media.player.remote.rpc.StatusListener;
import media.player.remote.rpc.StatusListenerProcessor;
import org.apache.thrift.TProcessor;

public class StatusNotifier extends AbstractService implements StatusListener {

    @Override
    public void onStatusChanged(String devId, SimplePlayerStatus status, long timeStamp) {
        PlayerDeviceImpl handler = PlayerRegistry.adapters.get(devId);
        if (handler != null) {
            for (Player.StatusListener cb : handler.statusListeners) {
                // Each listener is wrapped separately, so one failing listener does not stop
                // delivery to the others.
                try {
                    cb.onStatusChanged(handler.convertStatus(status), timeStamp);
                } catch (Exception e) {
                    Log.e("PlayerDeviceImpl", "Error calling status listener", e);
                }
            }
        }
    }

    @Override
    public TProcessor getProcessor() {
        return new StatusListenerProcessor<>(this);
    }

    @Override
    public Object getRawHandle() {
        return this;
    }
}
