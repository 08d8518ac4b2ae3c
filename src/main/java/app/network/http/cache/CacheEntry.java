package app.network.http.cache;

/** One cached response body and the time it was stored. */
public class CacheEntry {
    public final byte[] data;
    public final long timestamp;

    public CacheEntry(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }
}
