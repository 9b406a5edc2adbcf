/*
 * Reads and writes cached values by string key; stored values must be Serializable.
 */
package com.health.net.cache;

import java.io.Serializable;

/**
 * Store for parsed responses, keyed by cache key or URL.
 */
public interface CacheManager {

    Object getCache(String key);

    void saveCache(String key, Serializable value);
}
