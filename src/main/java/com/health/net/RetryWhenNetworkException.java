/*
 * retryWhen handler that resubscribes only after an IOException, up to maxConnectCount times, with
 * a wait that grows each attempt. Any other error, or an IOException past the limit, is passed on
 * as an error and ends the stream. The counter lives in the instance, so one instance serves one
 * request's retries.
 */
package com.health.net;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RetryWhenNetworkException implements Function<Observable<? extends Throwable>, Observable<?>> {

        private int maxConnectCount = 0;
        private int currentRetryCount = 0;
        private int waitRetryTime = 0;

        public RetryWhenNetworkException(int maxConnectCount) {
            this.maxConnectCount = maxConnectCount;
        }

        @Override
        public Observable<?> apply(Observable<? extends Throwable> observable) throws Exception {
            return observable
                    .flatMap(new Function<Throwable, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Throwable throwable) throws Exception {

                            HLog.d("retry", "发生异常 = " + throwable.toString());

                            if (throwable instanceof IOException) {
                                HLog.d("retry_", "属于网络异常，需重试");

                                if (currentRetryCount < maxConnectCount) {
                                    currentRetryCount++;
                                    HLog.d("retry_", "重试次数 = " + currentRetryCount);

                                    // Wait grows by 500 ms per attempt: retry 1 waits 1000 ms,
                                    // retry 2 waits 1500 ms, retry 3 waits 2000 ms.
                                    waitRetryTime =  500 + currentRetryCount *500;
                                    HLog.d("retry_", "等待时间" + " =" + waitRetryTime);


                                    // Emitting an item after the delay makes retryWhen resubscribe
                                    // upstream; the value 1 itself is ignored.
                                    return Observable.just(1).delay(waitRetryTime,
                                            TimeUnit.MILLISECONDS);
                                } else {
                                    HLog.d("retry_", "重试次数已超过设置次数 = " + currentRetryCount + "，即 不再重试;");
                                    // Returning an error ends the retry loop and delivers the
                                    // original throwable to the observer's onError.
                                    return Observable.error(throwable);
                                }

                            }
                            HLog.d("retry_", "发生了非网络异常（非I/O异常）");

                            return Observable.error(throwable);
                        }
                    });

        }


}
