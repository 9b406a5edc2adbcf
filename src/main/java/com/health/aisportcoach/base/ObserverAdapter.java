/*
 * No-op RxJava Observer: every callback is empty, so subclasses override only what they need, and
 * errors are dropped unless onError is overridden.
 */
package com.health.aisportcoach.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer with empty callbacks, so subclasses override only the ones they need.
 */
public class ObserverAdapter<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
