/*
 * RxJava Observer base that ignores the Disposable passed on subscribe, so subclasses implement
 * only the next, error and completion handlers.
 */
package com.health.net.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class HealthObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public abstract void onNext(T t);

    @Override
    public abstract void onError(Throwable e);

    @Override
    public abstract void onComplete();
}
