/*
 * Supplies a device list and reports device changes to registered listeners.
 */
package device.source;

import app.device.rpc.Device;

import java.util.List;

public interface DataSource {

    public abstract List<Device> getDevices();

    public abstract void addListener(DataSourceListener l);

}
