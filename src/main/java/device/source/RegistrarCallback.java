/*
 * Receives connectivity events as a Thrift service and forwards service additions and removals to
 * a DefaultDeviceDataSource. getProcessor wraps this object in a RegistrarProcessor, so remote
 * calls land on the on* methods here; discovery and search completion are only logged.
 */
package device.source;

import app.device.rpc.ConnectivityEvent;
import app.device.rpc.Device;
import app.device.rpc.ServiceDescription;
import app.service.core.AbstractService;
import app.support.AppLog;

public class RegistrarCallback extends AbstractService implements ConnectivityEvent.ListenerCallback {
    /**
     * Receives the forwarded events; it is set once by the constructor, and the forwarding methods
     * assume it is non-null.
     */
    public DefaultDeviceDataSource callback;

    public RegistrarCallback(DefaultDeviceDataSource callback) {
        super();
        this.callback = callback;
    }

    @Override
    public Object getRawHandle() {
        return this;
    }

    @Override
    public org.apache.thrift.TProcessor getProcessor() {
        AppLog.debug("RegistrarCB", "RegistrarCb: create processor", null);
        // Each call builds a new processor bound to this same object.
        return new ConnectivityEvent.RegistrarProcessor<>(this);
    }

    @Override
    public void onDiscoveryComplete(String jsonString) {
        AppLog.debug("RegistrarCB", "RegistrarCb: discovery complete using explorer=" + jsonString, null);
    }

    @Override
    public void onServiceAdded(Device device, ServiceDescription description, String jsonString) {
        AppLog.debug("RegistrarCB", "service Added. Device=" + device.uuid + ", description=" + description.sid, null);
        AppLog.LogSink.SpanBoundary phase = AppLog.LogSink.SpanBoundary.START;
        // The arguments are passed through unchanged, including the JSON string.
        callback.onServiceAdded(device, description, jsonString);

    }

    @Override
    public void onServiceRemoved(Device device, ServiceDescription description , String jsonString) {
        AppLog.debug("RegistrarCB", "RegistrarCb: new service removed. Device=" + device.uuid + ", description=" + description.sid, null);

        callback.onServiceRemoved(device, description, jsonString);
    }

    @Override
    public void onSearchComplete(String jsonString) {
        AppLog.debug("RegistrarCB", "RegistrarCb: search complete using explorer=" + jsonString, null);

        AppLog.debug("DefaultDeviceDataSource", "searchComplete", null);
    }
}
