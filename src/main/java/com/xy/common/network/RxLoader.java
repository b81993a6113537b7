/*
 * Starts the request on RxJava's IO scheduler; with no observeOn, subscriber callbacks are not
 * moved to the main thread.
 */
package com.xy.common.network;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RxLoader {

    /// 在 IO 线程上订阅
    public static <T> void asyncNetworkSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io()).subscribe(subscriber);
    }
}
