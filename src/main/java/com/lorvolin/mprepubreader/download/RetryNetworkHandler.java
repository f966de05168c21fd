/*
 * Supplies the callbacks of a network retry. The two-argument apply pairs an error with its
 * attempt number into a RetryErrorInfo. The one-argument apply turns that pair into either a delay
 * timer or the same error as a failed Flowable. subscribe emits one placeholder item. retryConfig
 * must be a RetryWhenNetworkException whenever a network error reaches the one-argument apply, or
 * the cast throws.
 */
package com.lorvolin.mprepubreader.download;

import io.reactivex.Flowable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class RetryNetworkHandler implements Function, BiFunction, ObservableOnSubscribe {
   final Object retryConfig;

   public RetryNetworkHandler(Object retryConfig) {
      this.retryConfig = retryConfig;
   }

   public final Object apply(Object errorValue, Object attemptValue) {
      Throwable error = (Throwable)errorValue;
      Integer attempt = (Integer)attemptValue;
      return new RetryErrorInfo(error, attempt.intValue());
   }

   public final void subscribe(ObservableEmitter emitter) {
      Object item = new Object();
      emitter.onNext(item);
   }

   public final Object apply(Object value) {
      RetryErrorInfo info = (RetryErrorInfo)value;
      // only network failures are retried, with a growing delay
      if(info.error instanceof ConnectException || info.error instanceof SocketTimeoutException || info.error instanceof TimeoutException) {
         int retryCount = info.retryCount;
         RetryWhenNetworkException config = (RetryWhenNetworkException)this.retryConfig;
         if(retryCount < config.count + 1) {
            long delay = config.delay;
            long increaseDelay = config.increaseDelay;
            // The delay grows linearly. With delay 1000, increaseDelay 500 and attempt 3, the
            // timer waits (3 - 1) * 500 + 1000 = 2000 ms. With count 3, attempt 4 fails the test
            // above and gets the error instead.
            return Flowable.timer((long)(info.retryCount - 1) * increaseDelay + delay, TimeUnit.MILLISECONDS);
         }
      }

      return Flowable.error(info.error);
   }
}
