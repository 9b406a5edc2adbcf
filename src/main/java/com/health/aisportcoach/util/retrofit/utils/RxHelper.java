/*
 * Shared Rx helper for the app's request chains: callers pass the returned transformer to compose,
 * so every request gets the same threading and lifetime handling.
 */
package com.health.aisportcoach.util.retrofit.utils;

import android.content.Context;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {

    /**
     * Runs the request on io and delivers on the main thread; a request made from an activity
     * ends when that activity is destroyed.
     */
    public static <T> ObservableTransformer<T, T> observableIO2Main(final Context context) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                Observable<T> observable = upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                // Any other Context, including null or a plain application Context, gets no
                // lifecycle binding, so that stream runs until it completes or is disposed.
                if (context instanceof RxFragmentActivity) {
                    observable = observable.compose(((RxFragmentActivity) context).<T>bindUntilEvent(ActivityEvent.DESTROY));
                }
                return observable;
            }
        };
    }
}
