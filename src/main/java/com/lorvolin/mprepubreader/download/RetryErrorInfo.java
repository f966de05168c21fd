/*
 * Pairs a failed attempt's Throwable with its attempt number for the retry decision.
 */
package com.lorvolin.mprepubreader.download;

final class RetryErrorInfo {
   Throwable error;
   int retryCount;

   public RetryErrorInfo(Throwable error, int retryCount) {
      this.retryCount = retryCount;
      this.error = error;
   }
}
