/*
 * A process-wide singleton cache that maps string keys to softly referenced objects. The garbage
 * collector may clear an entry under memory pressure, and get then returns null. The map is static
 * and shared by every caller through getInstance.
 */
package player.core.cache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 播放器的cache层
 */
public class ModelCache {
    /**
     * An entry whose referent was collected stays in the map. get finds the cleared SoftReference
     * and returns null, the same as for an absent key.
     */
    public static HashMap<String, Reference<Object>> cache = new HashMap();

    public static class Holder {
        /**
         * Holder idiom: the instance is created when Holder is first touched, which is the first
         * getInstance call.
         */
        public static ModelCache instance = new ModelCache();
    }

    private ModelCache() {
    }

    public static ModelCache getInstance() {
        return ModelCache.Holder.instance;
    }

    public void put(String key, Object value) {
        cache.put(key, new SoftReference(value));
    }

    public Object get(String key) {
        Reference<Object> reference = cache.get(key);
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

}
