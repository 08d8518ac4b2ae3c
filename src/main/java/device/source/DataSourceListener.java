/*
 * Callbacks a DataSource makes when a device appears or disappears and when a full refill of its
 * list has finished.
 */
package device.source;

import app.device.rpc.Device;

public interface DataSourceListener {

    public void onDeviceFound(DataSource dataSource, Device device);

    public void onDeviceRemoved(DataSource dataSource, Device remove);

    public void onFillComplete(DataSource dataSource);

}
