/*
 * Receives connectivity events from the discovery platform and turns those for remote devices of
 * the wanted service type into PlayerDevice add and remove notifications for the app's
 * ControllerListener. When PlayerRegistry.adapters already holds a PlayerDeviceImpl for the
 * device, that one is reused, so an existing handler keeps its status listeners and its executor.
 */
package calbedor.controller.device;

import android.util.Log;

import app.device.rpc.Device;
import app.device.rpc.ConnectivityEvent;
import app.device.rpc.ServiceDescription;
import app.service.core.AbstractService;
import app.util.AndroidUtils;
import org.apache.thrift.TProcessor;

public class DiscoveryHandler extends AbstractService implements ConnectivityEvent.ListenerCallback {
    /**
     * Static, so the value from the most recently constructed handler applies to every instance.
     */
    public static String deviceType;

    public DiscoveryHandler(String deviceType) {
        DiscoveryHandler.deviceType = deviceType;
    }

    @Override
    public void onDiscoveryComplete(String explorerId) {

    }

    @Override
    public void onSearchComplete(String explorerId) {

    }

    @Override
    public void onServiceAdded(Device device, ServiceDescription description, String transport_name) {
        if (!AndroidUtils.isLocalDevice(device)) {

            // Check that the device is of the desired type and not seen over "tcomm"
            ServiceDescription desc = description;
            if (!desc.sid.equals(deviceType)
                    || transport_name.equals("tcomm")) {

                return;
            }

            if (PlayerRegistry.listener != null) {
                // An exception thrown by the app's listener is logged and swallowed so it does not
                // propagate into the platform callback.
                try {
                    // The registered handler is preferred; otherwise a fresh wrapper is built,
                    // which is not stored in the map until a status listener is added.
                    PlayerDeviceImpl handler = PlayerRegistry.adapters.get(device.uuid);
                    if (handler == null)
                        handler = new PlayerDeviceImpl(device);
                    PlayerRegistry.listener.onDeviceAdded(handler);
                } catch (Exception e) {
                    Log.e("WPControllerAdapter", "Exception in client discovery callback", e);
                }
            }
        }
    }

    @Override
    public void onServiceRemoved(Device device, ServiceDescription description, String transport_name) {
        if (!AndroidUtils.isLocalDevice(device)) {
            // Check that the device is of the desired type
            ServiceDescription desc = description;
            if (!desc.sid.equals(deviceType))
                return;

            String details = device.extendedInfo.toString();
            if (PlayerRegistry.listener != null) {
                try {
                    // Removing the entry also stops StatusNotifier from delivering further status
                    // updates for this device. Unlike additions, removals are not filtered by
                    // transport.
                    PlayerDeviceImpl handler = PlayerRegistry.adapters.remove(device.uuid);
                    if (handler == null)
                        handler = new PlayerDeviceImpl(device);
                    PlayerRegistry.listener.onDeviceRemoved(handler);
                } catch (Exception e) {
                    Log.e("WPControllerAdapter", "Exception in client discovery (removed) callback",
                            e);
                }
            }
        }
    }

    @Override
    public TProcessor getProcessor() {
        return new ConnectivityEvent.RegistrarProcessor<>(this);
    }

    @Override
    public Object getRawHandle() {
        return this;
    }
}
