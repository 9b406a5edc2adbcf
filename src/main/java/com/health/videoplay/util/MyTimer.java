/*
 * Counts seconds on the Android main thread with an RxJava interval, reports each elapsed second
 * to a TimerListener, and calls complete once the count passes maxTime. start counts from zero.
 * pause records the pause moment and cancels the subscription. resume subscribes a new interval
 * whose first tick waits out the rest of the interrupted second, so the count carries on instead
 * of restarting.
 */
package com.health.videoplay.util;

import com.health.videoplay.common.MLog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MyTimer {
    private Subscription disposable;
    private Observable<Long> interval;
    private Action1<Long> tickConsumer;
    private long lastTime = 0;
    private long lastPauseTime = 0;
    private long currentTime;
    private long maxTime;//最大倒计时时间

    public MyTimer(long maxTime) {
        initObserver();
        this.maxTime = maxTime;
    }

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    private TimerListener timerListener;

    private void initObserver() {
        interval = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
        // Example with maxTime 3: ticks report 0, 1, 2 and 3. The fifth tick finds currentTime 4 >
        // 3, so it calls complete and unsubscribes. Each tick reports the value from before its
        // increment.
        tickConsumer = tick -> {

                if (currentTime > maxTime) {
                    if (timerListener != null) {
                        timerListener.complete();
                    }
                    cancel();
                } else {
                    currentTime++;
                    if (timerListener != null) {
                        timerListener.timeChanged(currentTime - 1);
                    }
                    // Time of the latest tick; resume uses it to work out how much of the current
                    // second was left.
                    lastTime = System.currentTimeMillis();

                    MLog.d("MyTimer","cur========" + currentTime);
                }
        };
    }

    public void pause(){
        lastPauseTime = System.currentTimeMillis();
        MLog.d("MyTimer","lastPauseTime="+lastPauseTime);
        cancel();
    }
    public void resume(){
        // Example: last tick at 10000 ms and pause at 10300 ms, so the next tick comes after 700
        // ms. A pause more than a second after the last tick is clamped to 0.
        long delayTime = 1000 - (lastPauseTime - lastTime);
        if (delayTime < 0) {
            delayTime = 0;
        }
        MLog.d("MyTimer","lastPauseTime-lastTime=="+ (lastPauseTime - lastTime));
        MLog.d("MyTimer","delayTime=="+delayTime);
        disposable = Observable.interval(delayTime, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tickConsumer);
    }

    /**
     * The interval built in initObserver emits with no delay, so 0 is reported right away.
     */
    public void start() {
        currentTime = 0;
        lastTime = 0;
        disposable = interval.subscribe(tickConsumer);
    }

    /**
     * Does nothing when no subscription exists or it is already unsubscribed, so pause and
     * completion can both call it.
     */
    public void cancel() {
            if (disposable != null && !disposable.isUnsubscribed()) {
                disposable.unsubscribe();
            }
    }

    public interface TimerListener {
        void timeChanged(long second);

        void complete();
    }

}
