/*
 * Groups cache options as public mutable fields with defaults; the toggles are ints rather than
 * booleans, and the home address and retry limit are plain values.
 */
package web.cache;

public class CacheSettings {
    /**
     * 是否启用缓存
     */
    public int cacheEnabled = 1;
    public int offlineMode = 1;
    /**
     * 启动是否清空缓存
     */
    public int clearOnStart = 0;
    /**
     * 缓存时长，天
     */
    public int maxCacheDays = 0;
    public int compressEnabled = 1;
    /**
     * 是否检查缓存完整性
     */
    public int verifyEnabled = 1;
    /**
     * 日志级别
     */
    public int debugLevel = 0;
    /**
     * 主页地址
     */
    public String homeUrl = "http://www.youtube.com";
    /**
     * 最小版本号
     */
    public int minVersion = 1;
    /**
     * 最大重试次数
     */
    public int maxRetries = 3;
}
