/*
 * Per-request settings: connect, read and write timeouts and cache age limits, each -1 by default,
 * plus flags for using, refreshing or skipping the cache.
 */
package app.network.http;

/**
 * 请求参数设置相关
 */
public final class RequestOptions {

    /**
     * 请求连接超时时间（默认-1）
     */
    public int connectTimeout = -1;
    /**
     * 请求读取超时时间（默认-1）
     */
    public int readTimeout = -1;
    /**
     * 请求写超时时间（默认-1）
     */
    public int writeTimeout = -1;

    /**
     * 是否使用缓存
     */
    public boolean useCache;

    /**
     * 是否是使用新数据，优先从服务器获取，而非缓存优先
     */
    public boolean forceRefresh;

    public boolean noCache;
    public int maxAge = -1;
    public int maxStale = -1;
    public int minFresh = -1;
}
