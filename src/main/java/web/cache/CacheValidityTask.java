/*
 * Wipes the private ytb_cache directory through WebCache.clearCacheDir when a stored timestamp is
 * over three days old, a stored counter reaches 5, or the directory exceeds 8 MiB, checked in that
 * order. The owning cache's cacheValid flag is false while this runs.
 */
package web.cache;

import android.content.Context;
import android.text.TextUtils;

import app.common.util.CommonUtilsKt;
import app.log2.Logger2;
import app.thread.Task;

import java.io.File;

public class CacheValidityTask extends Task {
    public final WebCache cache;
    public CacheValidityTask(WebCache cache) {
        super();
        this.cache = cache;
    }

    @Override
    public void run() {
        Logger2.debug("", "check cache validity start....");
        cache.cacheValid = false;
        long last = 0;
        if (!TextUtils.isEmpty("")) {
            last = CommonUtilsKt.prefs.getLong("",0);
        }
        File file = cache.appContext.getDir("ytb_cache", Context.MODE_PRIVATE);
        //三天
        if (Math.abs(last - System.currentTimeMillis()) / (24*3600*1000) > 3) {
            Logger2.error("", "缓存过期！！！");
            WebCache.clearCacheDir(cache, file);
        } else if ((!TextUtils.isEmpty("") ? CommonUtilsKt.prefs.getInt("", 0) : 0) >= 5) {
            Logger2.error("", "");
            WebCache.clearCacheDir(cache, file);
        } else {
            final long size = CommonUtilsKt.getDirectorySize(file);
            // 8 * 1024 * 1024 = 8,388,608 bytes; the size is measured only when neither earlier
            // check cleared the directory.
            if(size > 8L * 1024 * 1024) {
                Logger2.error("", "缓存size超过大小限制！！！");
                WebCache.clearCacheDir(cache, file);
            }
        }
        Logger2.debug("", "check cache validity finish....");
        // Set true whether or not the directory was cleared.
        cache.cacheValid = true;
    }
}
