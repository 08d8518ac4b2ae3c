/*
 * Run in the background by DataSourceCache when an entry's count reaches zero. It only posts a
 * TearDownTask for that entry's source to the main thread.
 */
package device.source;

import app.support.ThreadUtils;

public class RemoveTask implements Runnable {
    public final DataSourceCache.CacheEntry entry;

    public RemoveTask(DataSourceCache.CacheEntry entry) {
        this.entry = entry;
    }

    @Override
    public void run() {
        DefaultDeviceDataSource source = entry.dataSource;
        ThreadUtils.runOnMainThread("DefaultDeviceDataSource_tearDn", new TearDownTask(source));
    }

}
