package player.exo.source;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import app.player.qt.BufferingSource;

import java.util.Map;

/**
 * The source settings of one URI of ExoMediaPlayer, and the data source chain built for it.
 * The fork's sniffer and extractor callbacks (encrypted brand sniffing, moov and subtitle-track
 * reports) have no hook in ExoPlayer 2.14.2, so nothing here receives them.
 */
public class ExoMediaSource {

    public ExoMediaPlayer delegate;
    public boolean sniffed = false;
    public boolean encrypted = false;
    public BufferingSource.CacheFactory sniffListener;
    public Uri uri;
    public BufferingSource.InfoListener eventListener;
    public DefaultHttpDataSource.Factory httpDataSource;

    /**
     * Each call runs createHttpSource, which replaces httpDataSource; the cache wrapper is added
     * only when init is true and the cache holder returns a cache.
     */
    public final DataSource.Factory createMediaSource(Context context, boolean init, Map<String, String> headers) {
        if (init) {
            Cache cache = CacheHolder.getInstance(context).getCache();
            if (null != cache) {
                return new CacheDataSource.Factory().setCache(cache)
                        .setUpstreamDataSourceFactory(createHttpSource(context, headers))
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            }
        }
        return createHttpSource(context, headers);
    }

    public DataSource.Factory createHttpSource(Context context, Map<String, String> headers) {
        String userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; SM-J700F Build/MMB29K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/86.0.4240.75 Mobile Safari/537.36";
        // Only the exact key "User-Agent" replaces the default agent string.
        if (headers != null && !headers.isEmpty() && headers.containsKey("User-Agent")) {
            userAgent = headers.get("User-Agent");
        }
        httpDataSource = new DefaultHttpDataSource.Factory().setUserAgent(userAgent)
                .setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true);
        // All headers, including User-Agent, are also passed on as request properties.
        if (headers != null && !headers.isEmpty()) {
            httpDataSource.setDefaultRequestProperties(headers);
        }
        // Local files and content URIs go to the file sources, network URIs to httpDataSource.
        return new DefaultDataSourceFactory(context, httpDataSource);
    }
}
