/*
 * Returns a CacheManager for a cache type; the one mapped type wraps the ACache of the given
 * context in an anonymous CacheManager.
 */
package com.health.net.cache;

import android.content.Context;

import com.health.aisportcoach.util.cache.ACache;
import com.health.net.RenlaRioHttp;

import java.io.Serializable;

public class CacheFactory {

    /**
     * Only type 0 (ACache, on disk) is mapped; any other type yields null.
     */
    public static CacheManager getCacheManager(int type, Context context) {
        switch (type) {
            case RenlaRioHttp.CacheType.ACache:
                // The ACache is fetched once and captured, so every call on the returned manager
                // uses it; getCache returns Object, and callers must cast the result.
                final ACache aCache = ACache.get(context);
                return new CacheManager() {
                    @Override
                    public Object getCache(String key) {
                        return aCache.getAsObject(key);
                    }

                    @Override
                    public void saveCache(String key, Serializable value) {
                        aCache.put(key, value);
                    }
                };
        }
        return null;
    }
}
