package com.health.aisportcoach.util.cache;

import com.health.aisportcoach.base.ObserverAdapter;

/**
 * Observer for cache reads, with empty callbacks to override.
 */
public class CacheObserver<T> extends ObserverAdapter<T> {
}
