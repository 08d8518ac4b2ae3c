package player.exo.source;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * The one media cache of the process, for network streams: 256 MB under the app's cache folder,
 * least recently used first out.
 */
public class CacheHolder {
    private static CacheHolder instance;
    private final Cache cache;

    private CacheHolder(Context context) {
        cache = new SimpleCache(new File(context.getCacheDir(), "exo_media"),
                new LeastRecentlyUsedCacheEvictor(256L * 1024 * 1024), new ExoDatabaseProvider(context));
    }

    public static synchronized CacheHolder getInstance(Context context) {
        if (instance == null) {
            instance = new CacheHolder(context.getApplicationContext());
        }
        return instance;
    }

    public Cache getCache() {
        return cache;
    }
}
