/*
 * Refills a data source's device list from the registrar, tells each listener the fill is
 * complete, and then publishes the resulting devices.
 */
package device.source;

import app.util.AndroidUtils;

public class FillTask implements Runnable  {
    public final DefaultDeviceDataSource source;

    public FillTask(DefaultDeviceDataSource source) {
        this.source = source;
    }

    @Override
    public void run() {
        source.fillDeviceList(source.serviceIds);
        for (DataSourceListener dsl : source.listeners) {
            dsl.onFillComplete(source);
        }

        AndroidUtils.publishDevices(source.getDevices());

    }
    
}
