package app.network.http.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's response cache: the disk store that NetworkManager opens, and the parameters left
 * out of cache keys.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public HttpCache store;
    public final List<String> filterParams = new ArrayList<>();

    public static CacheManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return store != null && store.opened;
    }

    /** Stores the body under key; callers read it back while it is younger than maxAgeMillis. */
    public void put(String key, String body, long maxAgeMillis) {
        if (isEnabled() && body != null && maxAgeMillis > 0) {
            store.put(key, body.getBytes());
        }
    }
}
