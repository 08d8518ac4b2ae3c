/*
 * Shares one DefaultDeviceDataSource per service-id list and counts how many callers hold it.
 * getDataSource creates an entry on the first request and counts every call. releaseDataSource
 * counts down, and at zero it removes the entry and tears the source down on the main thread
 * through RemoveTask and TearDownTask. All map access happens under the cacheMap lock.
 */
package device.source;

import app.support.AppLog;
import app.support.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSourceCache {
    /**
     * Lists are compared element by element, so keys match by content. The null key stands for the
     * unfiltered source.
     */
    public static Map<List<String>, CacheEntry> cacheMap = new HashMap<List<String>, CacheEntry>();    
    
    public static class CacheEntry {
        public DefaultDeviceDataSource dataSource = null;
        /**
         * Changed only through the synchronized methods below, each of which runs while cacheMap
         * is locked.
         */
        public int refCount = 0;
        
        public CacheEntry(List<String> sid) {
            dataSource = new DefaultDeviceDataSource(sid);
        }
        
        public final synchronized void decrementRefCount() {
            this.refCount --;
            AppLog.debug("DefaultDeviceDataSourceCache", "decrementRefCount: sid " + this.dataSource.getServiceIds() + " new refCount " + this.refCount, null);
        }
        public final synchronized void incrementRefCount() {
            this.refCount ++;
            AppLog.debug("DefaultDeviceDataSourceCache", "incrementRefCount: sid " + this.dataSource.getServiceIds() + " new refCount " + this.refCount, null);
        }
        public final synchronized boolean hasReferences() {
            return this.refCount > 0;
        }
    }
    
    public static DefaultDeviceDataSource getDataSource(List<String> sid) {
        AppLog.debug("DefaultDeviceDataSourceCache", "getDataSource: dataSourceMap instance:" + cacheMap, null);

        DefaultDeviceDataSource ret = null;

        // An empty list becomes null, so an empty list and null share the unfiltered entry.
        if (sid != null && sid.isEmpty()) {
        	sid = null;
        }
        synchronized (cacheMap) {
            CacheEntry entry = cacheMap.get(sid);
            if (entry == null) {
                AppLog.debug("DefaultDeviceDataSourceCache", "getDataSource: creating new data source:" + sid, null);
                entry = new CacheEntry(sid);
                cacheMap.put(sid, entry);
            }
            entry.incrementRefCount();
            ret = entry.dataSource;
        }
        return ret;
    }
    
    public static void releaseDataSource(DefaultDeviceDataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        // getServiceIds returns a copy, which still finds the entry because keys compare by
        // content.
        List<String> sid = dataSource.getServiceIds();
        
        synchronized(cacheMap) {
            CacheEntry entry = cacheMap.get(sid);
            // A source that is not cached, or was already released to zero, is ignored.
            if (entry == null)
                return;
            entry.decrementRefCount();
            // Example: two getDataSource calls followed by two releases take refCount from 2 to 1
            // to 0. Only the second release removes the entry and schedules teardown.
            if (!entry.hasReferences()) {
                cacheMap.remove(sid);
                ThreadUtils.runInBackground("DefaultDeviceDataSourceCache_tearDn", new RemoveTask(entry));
            }
            AppLog.debug("DefaultDeviceDataSourceCache", "removeDataSource: after remove dataSourceMap instance:" + cacheMap, null);
        }
    }
    
    
}
