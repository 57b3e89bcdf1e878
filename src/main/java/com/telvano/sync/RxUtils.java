/*
 * Holds a single static helper; the private constructor prevents instances.
 */
package com.telvano.sync;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Function;

final class RxUtils {

    private RxUtils() {
    }

    /**
     * Turns a request into its Single subscribed on the given scheduler; retry(retryCount)
     * resubscribes after each failure, so a count of 3 gives up to four executions, each
     * rescheduled, before the error passes downstream.
     */
    static <T> Function <FacebookRequest<T>, Single<T>> toSingle(final Scheduler scheduler, final int retryCount) {
        return new Function<FacebookRequest<T>, Single<T>>() {
            @Override
            public Single<T> apply(FacebookRequest<T> facebookRequest) throws Exception {
                return facebookRequest.single()
                        .subscribeOn(scheduler)
                        .retry(retryCount);
            }
        };
    }
}
