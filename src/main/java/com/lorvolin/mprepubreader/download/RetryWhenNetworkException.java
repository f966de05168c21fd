package com.lorvolin.mprepubreader.download;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

/**
 * retryWhen rule of the downloads: a network failure is retried up to count times, waiting delay
 * ms and increaseDelay ms more on each attempt (RetryNetworkHandler does the pairing and waiting).
 */
final class RetryWhenNetworkException implements Function<Flowable<Throwable>, Publisher<?>> {
    int count = 3;
    long delay = 3000;
    long increaseDelay = 3000;

    @Override
    public Publisher<?> apply(Flowable<Throwable> errors) {
        RetryNetworkHandler handler = new RetryNetworkHandler(this);
        return errors.zipWith(Flowable.range(1, count + 1), handler).flatMap(handler);
    }
}
