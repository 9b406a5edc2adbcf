/*
 * Two-tier key-value cache: each read checks an in-memory LruCache first, falls back to the ACache
 * disk store and copies disk hits into memory, while entity writes go to both tiers. Every
 * operation is wrapped in an RxJava Observable. The methods that take an observer run their work
 * on the io scheduler and deliver results on the Android main thread, whereas the
 * Observable-returning read leaves scheduling to the caller. Entities are checked against a
 * requested Class before they are emitted, and strings are written to disk only. One lazily built
 * instance holds both tiers, so all callers share the same entries.
 */
package com.health.aisportcoach.util.cache;

import android.util.Log;
import android.util.LruCache;

import com.health.aisportcoach.util.GlobalUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

public class CacheUtils {
    /**
     * Runtime class name, used as the log tag for every Log.d call below.
     */
    private String TAG = this.getClass().getName();

    private ACache aCache;

    private LruCache<String, Object> lruCache;

    private CacheUtils() {
        aCache = ACache.get(GlobalUtils.getContext());
        // LruCache's default sizeOf counts each entry as 1, so this limit is 1024 * 1024 * 200 =
        // 209,715,200 entries rather than bytes.
        lruCache = new LruCache<>(1024 * 1024 * 200);
    }

    private static CacheUtils cacheUtils;

    /**
     * Builds the instance on the first call and returns that same instance afterward; construction
     * opens the ACache for the application context taken from GlobalUtils.
     */
    public static CacheUtils getInstance() {
        if (cacheUtils == null) {
            synchronized (CacheUtils.class) {
                cacheUtils = new CacheUtils();
            }
        }
        return cacheUtils;
    }

    /**
     * Cold Observable: nothing is read until subscription. No scheduler is applied here, so the
     * lookup runs on whichever thread subscribes, and callers add subscribeOn and observeOn
     * themselves. It emits one value or ends with an error.
     */
    public <T> Observable<T> getEntityCache(final String key, final Class<T> cls) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    // A memory hit is emitted directly. On a miss the disk copy is read and, if
                    // present, put into memory so the next read of this key stays in RAM.
                    Object object = lruCache.get(key);
                    if (object == null) {
                        Log.d(TAG, "read from SD");
                        object = aCache.getAsObject(key);
                        if (object != null) {
                            Log.d(TAG, "read and save to RAM");
                            lruCache.put(key, object);
                        } else {
                            Log.d(TAG, "read from SD is null");
                        }
                    } else {
                        Log.d(TAG, "read from RAM");
                    }
                    if (object != null) {
                        // Guards the cast. For example, a String stored under a key that is
                        // requested as JSONObject.class fails isInstance, and the stream ends with
                        // a 'class type is error' error instead of a ClassCastException.
                        if (cls.isInstance(object)) {
                            emitter.onNext(cls.cast(object));
                        } else {
                            Log.d(TAG, "class type is error");
                            emitter.onError(new Throwable("class type is error"));
                        }
                    } else {
                        Log.d(TAG, "error! the value is always null");
                        emitter.onError(new Throwable("value null"));
                    }
                } catch (Exception e) {
                    // Disk or lookup failures become a plain Throwable that carries only the
                    // message; the original exception type is not passed on.
                    emitter.onError(new Throwable(e.getMessage()));
                } finally {
                    // Runs after every path. RxJava's create emitter ignores onComplete once
                    // onError has fired, so observers see either a value followed by completion,
                    // or a single error.
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Same lookup as the Observable overload, but this method subscribes the given observer
     * itself: the read runs on Schedulers.io() and the callbacks arrive on the main thread.
     */
    public <T> void getEntityCache(final String key, CacheObserver<T> observer, final Class<T> cls) {
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                try {
                    Object object = lruCache.get(key);
                    if (object == null) {
                        Log.d(TAG, "read from SD");
                        object = aCache.getAsObject(key);
                        if (object != null) {
                            Log.d(TAG, "read and save to RAM");
                            lruCache.put(key, object);
                        } else {
                            Log.d(TAG, "read from SD is null");
                        }
                    } else {
                        Log.d(TAG, "read from RAM");
                    }
                    if (object != null) {
                        if (cls.isInstance(object)) {
                            emitter.onNext(cls.cast(object));
                        } else {
                            Log.d(TAG, "class type is error");
                            emitter.onError(new Throwable("class type is error"));
                        }
                    } else {
                        Log.d(TAG, "error! the value is always null");
                        emitter.onError(new Throwable("value null"));
                    }
                } catch (Exception e) {
                    emitter.onError(new Throwable(e.getMessage()));
                } finally {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fire-and-forget write of a Serializable to memory and disk on the io scheduler. The emitted
     * true has no subscriber, failures are only printed, and a null obj writes nothing.
     */
    public void putEntityCache(final String key, final Serializable obj) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    if (obj != null) {
                        //重复put，所以先remove
                        Log.d(TAG, "save to RAM and ROM");
                        lruCache.put(key, obj);
                        aCache.remove(key);
                        aCache.put(key, obj);
                        emitter.onNext(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Dropping the memory entry for the key means an older object held in RAM cannot shadow the
     * new string on the next getStringCache.
     */
    public void putStringCache(final String key, final String value) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    if (value != null) {
                        //重复put，所以先remove
                        Log.d(TAG, "save to RAM and ROM");
                        lruCache.remove(key);
                        aCache.remove(key);
                        aCache.put(key, value);
                        emitter.onNext(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void getStringCache(final String key, CacheObserver<String> observer) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // Memory is checked first. A disk hit is not copied into memory, so string reads
                // after putStringCache keep going to ACache.
                String value = (String) lruCache.get(key);
                if (value == null) {
                    value = aCache.getAsString(key);
                }
                if (value != null) {
                    emitter.onNext(value);
                } else {
                    // A key that is absent from both tiers ends with an error rather than an empty
                    // completion.
                    emitter.onError(new Throwable("null value string"));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Empties memory and then disk on the io thread, and emits true on success; a disk failure is
     * reported through onError.
     */
    public void celarCache(CacheObserver<Boolean> observer) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    lruCache.evictAll();
                    aCache.clear();
                    emitter.onNext(true);
                } catch (Exception e) {
                    emitter.onError(new Throwable(e.getMessage()));
                } finally {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
