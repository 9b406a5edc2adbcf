/*
 * Memory-then-disk object cache: lookups try an in-memory LruCache and then the ACache disk store,
 * copying disk hits back into memory, and entity writes fill both tiers. The work is expressed as
 * RxJava Observables. The methods that take an observer schedule on io and deliver on the main
 * thread. One getEntityCache overload returns the raw Object with no type check and leaves
 * threading to the caller, while the other casts to a requested class. The lazily created
 * singleton owns both tiers, so all callers see the same entries.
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

public class NewCacheUtils {
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = this.getClass().getName();

    private ACache aCache;

    private LruCache<String, Object >lruCache;

    private NewCacheUtils(){
        aCache = ACache.get(GlobalUtils.getContext());
        // By default each entry counts as size 1, so this caps the cache at 209,715,200 entries,
        // not at a byte size.
        lruCache=new LruCache<>( 1024 * 1024 * 200);
    }

    private static NewCacheUtils cacheUtils;
    /**
     * Creates the singleton on the first call; later calls return it unchanged.
     */
    public static NewCacheUtils getInstance(){
        if (cacheUtils == null){
            synchronized (NewCacheUtils.class){
                cacheUtils = new NewCacheUtils();
            }
        }
        return cacheUtils;
    }

    /**
     * Untyped read: emits whatever object is stored, so the caller must cast it. It runs on the
     * subscribing thread unless the caller adds schedulers.
     */
    public Observable<Object> getEntityCache(final String key){
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    Object object= lruCache.get(key);
                    if (object ==null){
                        Log.d(TAG,"read from SD");
                        // On a memory miss, a disk hit is promoted into memory so that later reads
                        // of the key skip ACache.
                        object=aCache.getAsObject(key);
                        if (object!=null){
                            Log.d(TAG,"read and save to RAM");
                            lruCache.put(key,object);
                        }else {
                            Log.d(TAG,"read from SD is null");
                        }
                    }else {
                        Log.d(TAG,"read from RAM");
                    }
                    if (object!=null){
                        emitter.onNext(object);
                    }
                    else {
                        Log.d(TAG,"error! the value is always null");
                        // A key missing from both tiers ends the stream with an error rather than
                        // completing empty.
                        emitter.onError(new Throwable("value null"));
                    }
                }catch (Exception e){
                    emitter.onError(new Throwable(e.getMessage()));
                }finally {
                    // The emitter ignores onComplete after onError, so only successful reads
                    // actually complete.
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Typed read: the stored object is checked with isInstance before the cast. For example, a
     * String requested as JSONObject.class yields a 'class type is error' error. The read runs on
     * io and the results arrive on the main thread.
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
     * Writes to memory and disk on io, with no subscriber for the emitted true. A null obj writes
     * nothing, and exceptions are only printed.
     */
    public void putEntityCache(final String key, final Serializable obj){
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    if (obj!=null){
                        //重复put，所以先remove
                        Log.d(TAG,"save to RAM and ROM");
                        lruCache.put(key,obj);
                        aCache.remove(key);
                        aCache.put(key,obj);
                        emitter.onNext(true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Stores the string on disk and drops any memory entry for the key, so the next getStringCache
     * reads the new value from ACache.
     */
    public void putStringCache(final String key,final String value){
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    if (value!=null){
                        //重复put，所以先remove
                        Log.d(TAG,"save to RAM and ROM");
                        lruCache.remove(key);
                        aCache.remove(key);
                        aCache.put(key,value);
                        emitter.onNext(true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void getStringCache(final String key, CacheObserver<String> observer){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // Memory first, then disk; unlike the entity reads, a disk hit here is not put
                // back into memory.
                String value= (String) lruCache.get(key);
                if (value==null){
                    value=aCache.getAsString(key);
                }
                if (value!=null){
                    emitter.onNext(value);
                }else {
                    emitter.onError(new Throwable("null value string"));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Clears memory and then disk off the main thread; a failure reaches the observer as onError,
     * and success as true.
     */
    public void celarCache(CacheObserver<Boolean> observer){
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    lruCache.evictAll();
                    aCache.clear();
                    emitter.onNext(true);
                }catch (Exception e){
                    emitter.onError(new Throwable(e.getMessage()));
                }finally {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
