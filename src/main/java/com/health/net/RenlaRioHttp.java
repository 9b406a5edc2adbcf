/*
 * Singleton entry point that installs a request manager, cache manager and JSON parse manager at
 * init time, then runs each request as an RxJava Observable on a fixed thread pool and delivers
 * events on the Android main thread. init must run before execute, because execute relies on the
 * executor, managers and mInitParam that init sets. execute either goes straight to the network
 * path or first emits the cached value and, when that stage completes, chains into the network
 * path. Both paths forward their events to the AbsHttpCallBack, and when a Lifecycle is supplied
 * the subscription is disposed at ON_DESTROY.
 */
package com.health.net;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.health.net.cache.CacheFactory;
import com.health.net.cache.CacheManager;
import com.health.net.callback.AbsHttpCallBack;
import com.health.net.callback.HealthObserver;
import com.health.net.httprequest.RequestFactory;
import com.health.net.httprequest.RequestManager;
import com.health.net.parame.ExecuteParam;
import com.health.net.parame.InitParam;
import com.health.net.parse.JsonParseManager;
import com.health.net.parse.ParseFactory;
import com.health.net.subscribe.CacheBeanOnSubscribe;
import com.health.net.subscribe.HttpOnSubscribe;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 功能：启动类
 */

public class RenlaRioHttp {
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile RenlaRioHttp mRenlaRioHttp;
    private        InitParam      mInitParam;

    /**
     * The managers are static while the executor and InitParam are instance fields; with a single
     * instance, each init call overwrites both kinds together.
     */
    private static RequestManager    httpRequestManager;
    private static CacheManager      cacheManager;
    private static JsonParseManager parseManager;
    private ExecutorService executorService;

    private RenlaRioHttp() {
    }

    /**
     * Falls back to a default-built InitParam when none was stored, then creates the pool and
     * installs the three managers, each taken from InitParam or else from its factory default.
     */
    public void init(Context context) {
        if (null == mInitParam) {
            mInitParam = new InitParam.Builder().build();
        }
        // Both request paths subscribe on this pool, so getMaxRequest caps how many subscriptions
        // run at once; a value below 1 makes newFixedThreadPool throw IllegalArgumentException.
        executorService = Executors.newFixedThreadPool(mInitParam.getMaxRequest());
        initRequest(mInitParam, context);
        initCache(mInitParam, context);
        initParse(mInitParam);

        // Process-wide RxJava hook: errors that can no longer be delivered, for example after a
        // subscription was disposed, are only logged instead of reaching the thread's
        // uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(throwable -> HLog.d("hhttp_", "--->" + throwable.toString()));

    }

    /**
     * Stores initParam before delegating so the null check in init(Context) keeps it; passing null
     * falls back to the default builder.
     */
    public void init(InitParam initParam, Context context) {
        this.mInitParam = initParam;
        init(context);
    }

    /**
     * A manager supplied through InitParam takes precedence over the factory default; initHttp
     * runs only when the result is non-null.
     */
    private void initRequest(InitParam initParam, Context context) {
        if (null == initParam.getRequestManager()) {
            httpRequestManager = RequestFactory.getRequestManager(RenlaRioConfig.DEFAULT_HTTP_TYPE);
        } else {
            httpRequestManager = initParam.getRequestManager();
        }
        if (null != httpRequestManager) {
            httpRequestManager.initHttp(initParam, context);
        }
    }

    /**
     * Same precedence as initRequest, but the cache manager gets no further setup call here.
     */
    private void initCache(InitParam initParam, Context context) {
        if (null == initParam.getCacheManager()) {
            cacheManager = CacheFactory.getCacheManager(RenlaRioConfig.DEFAULT_CACHE_TYPE, context);
        } else {
            cacheManager = initParam.getCacheManager();
        }
    }

    private void initParse(InitParam initParam) {
        if (null == initParam.getJsonParseManager()) {
            parseManager = ParseFactory.getParseManager(RenlaRioConfig.DEFAULT_PARSE_TYPE);
        } else {
            parseManager = initParam.getJsonParseManager();
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one. It does not call init.
     */
    public static RenlaRioHttp getInstance() {
        if (null == mRenlaRioHttp) {
            /*加上这个，在多线程中获取会安全一些啊*/
            synchronized (RenlaRioHttp.class) {
                if (null == mRenlaRioHttp) {
                    mRenlaRioHttp = new RenlaRioHttp();
                }
            }
        }
        return mRenlaRioHttp;
    }




    /*先取本地缓存，完成后再请求网络*/
    private <T> void executeWithCache(final ExecuteParam executeParam, final AbsHttpCallBack<T> absHttpCallBack) {
        // CacheBeanOnSubscribe reads through cacheManager on a pool thread, and the observer below
        // receives its events on the main thread.
        Observable<T> observable = Observable.create(new CacheBeanOnSubscribe<T>(cacheManager, executeParam))
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());

        HealthObserver<T> netObserver = new HealthObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                HLog.d("hhttp_", "cache-->onSubscribe");
                if (null != absHttpCallBack) {
                    absHttpCallBack.onLocalInfoStart(d);
                }
            }

            @Override
            public void onNext(T t) {
                HLog.d("hhttp_", "cache-->onNext");
                if (null != absHttpCallBack) {
                    absHttpCallBack.onLocalInfoCallBack(t);
                }
            }

            @Override
            public void onError(Throwable e) {
                HLog.d("hhttp_", "cache-->onError" + e.toString());
                if (null != absHttpCallBack) {
                    absHttpCallBack.onLocalInfoError(e);
                }
            }

            @Override
            public void onComplete() {
                HLog.d("hhttp_", "cache-->onComplete");
                if (null != absHttpCallBack) {
                    absHttpCallBack.onLocalInfoDone();
                }
                // The network request starts only after the cache stage completes; if that stage
                // ends in onError instead, onComplete never runs and no network request follows.
                executeNormal(executeParam, absHttpCallBack);
            }
        };

        // With a lifecycle, AutoDispose disposes the subscription at ON_DESTROY so no callbacks
        // reach a destroyed screen; without one, the subscription lives until the stream
        // terminates.
        if (null != executeParam.getLifecycle()) {
            observable.as(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from(executeParam.getLifecycle(),Lifecycle.Event.ON_DESTROY)))
                    .subscribe(netObserver);
        } else {
            observable.subscribe(netObserver);
        }


    }

    /**
     * Builds the network Observable, then layers an optional delayed start and a retry policy on
     * it before subscribing.
     */
    private <T> void executeNormal(final ExecuteParam executeParam, final AbsHttpCallBack<T> absHttpCallBack) {
        // Recovers T from the callback's generic superclass, which needs a subclass such as new
        // AbsHttpCallBack<User>(){}; otherwise clazz stays null. The first type argument must be a
        // plain class, since a parameterized one like List<User> is not a Class and the cast
        // throws ClassCastException.
        Class<T> clazz = null;
        Type type = absHttpCallBack != null ? absHttpCallBack.getClass().getGenericSuperclass() : null;
        if (type instanceof ParameterizedType) {
            clazz = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        // Reads the interpolation list from mInitParam, which is only set once init has run.
        Observable<T> observable = Observable.create(new HttpOnSubscribe<>(httpRequestManager, executeParam,cacheManager,parseManager,mInitParam.getInterpolationList(),clazz))
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());

        // Delay precedence: a positive getDelay is used first, then a positive getHasCacheDelay
        // replaces it when isFirstCache is true. Example: delay 300 and hasCacheDelay 1000 gives
        // 1000 ms in cache mode and 300 ms without it.
        long readyDelays = 0;
        if (executeParam.getDelay() > 0) {
            readyDelays = executeParam.getDelay();
        }

        /*需要本地数据控制,则有缓存时，则延时执行*/
        if (executeParam.getHasCacheDelay() > 0 && executeParam.isFirstCache()) {
            readyDelays = executeParam.getHasCacheDelay();
        }

        if (readyDelays > 0) {
            // Postpones the subscription to HttpOnSubscribe, so the request itself starts
            // readyDelays milliseconds later.
            observable = observable.delaySubscription(readyDelays, TimeUnit.MILLISECONDS);
        }

        // Retry precedence: -1 means unset, and a per-request value of 0 or more overrides the
        // global one, so 0 turns retries off even when InitParam sets 3. Only a positive count
        // adds the retry operator.
        int retry = -1;
        if (mInitParam.getRetryTimes() > -1) {
            retry = mInitParam.getRetryTimes();
        }
        if (executeParam.getRetryTimes() > -1) {
            retry = executeParam.getRetryTimes();
        }
        if (retry > 0) {
            // A fresh handler per request keeps its attempt counter from being shared with other
            // requests.
            observable = observable.retryWhen(new RetryWhenNetworkException(retry));
        }


        HealthObserver<T> netObserver = new HealthObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                HLog.d("hhttp_", "net-->onSubscribe");
                if (null != absHttpCallBack) {
                    absHttpCallBack.onNetInfoStart(d);
                }
            }

            @Override
            public void onNext(T t) {
                HLog.d("hhttp_", "net-->onNext");
                if (null != absHttpCallBack) {
                    absHttpCallBack.onNetInfoCallBack(t);
                }
            }

            @Override
            public void onError(Throwable e) {
                HLog.d("hhttp_", "net-->onError");
                if (null != absHttpCallBack) {
                    absHttpCallBack.onNetInfoError(e);
                }
            }

            @Override
            public void onComplete() {
                HLog.d("hhttp_", "net-->onComplete");
                if (null != absHttpCallBack) {
                    absHttpCallBack.onNetInfoDone();
                    // onDone fires only when the network stage completes, so in cache mode it
                    // marks the end of both stages; no path calls it after an error.
                    absHttpCallBack.onDone();
                }
            }
        };

        if (null != executeParam.getLifecycle()) {
            observable.as(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from(executeParam.getLifecycle(),Lifecycle.Event.ON_DESTROY)))
                    .subscribe(netObserver);
        } else {
            observable.subscribe(netObserver);
        }


    }

    public <T extends Object> void execute(@NonNull final ExecuteParam executeParam, final AbsHttpCallBack<T> absHttpCallBack) {
        if (null == executeParam) {
            throw new IllegalArgumentException("executeParam is null!!!");
        }
        if (null != absHttpCallBack) {
            absHttpCallBack.onStart();
        }

        if (!executeParam.isFirstCache()) {
            executeNormal(executeParam, absHttpCallBack);
        } else {
            executeWithCache(executeParam, absHttpCallBack);
        }

    }


    /**
     * Source-retained IntDef keys passed to the factories; each of the three types defines the
     * single value 0.
     */
    @IntDef(value = {HttpType.Okhttp})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpType {
        int Okhttp = 0;
    }

    @IntDef(value = {ParseType.Gson})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParseType {
        int Gson = 0;
    }

    @IntDef(value = {CacheType.ACache})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CacheType {
        int ACache = 0;
    }


}
