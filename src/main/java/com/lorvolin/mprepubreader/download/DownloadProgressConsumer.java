/*
 * Turns download stream events into listener callbacks for one ProgressDownSubscriber. Mode 0
 * reads each value as a Long progress count. Any other mode ignores the value and reports
 * completion. When the listener reference returns null from get(), no callback is made.
 */
package com.lorvolin.mprepubreader.download;

import io.reactivex.functions.Consumer;

final class DownloadProgressConsumer implements Consumer {
   // 0: progress update, otherwise: download complete
   public final int mode;
   final ProgressDownSubscriber subscriber;

   public DownloadProgressConsumer(ProgressDownSubscriber subscriber, int mode) {
      this.mode = mode;
      this.subscriber = subscriber;
   }

   public final void accept(Object value) {
      switch (mode) {
         case 0:
            Long progress = (Long) value;
            // Progress is reported only when the file state is neither "0" nor "3". Any other
            // state is first overwritten with "1", so a late progress event leaves those two
            // states as they are.
            if (!subscriber.downInfo.getDownloadFile().fileDownLoadState.equals("0") && !subscriber.downInfo.getDownloadFile().fileDownLoadState.equals("3")) {
               subscriber.downInfo.getDownloadFile().fileDownLoadState = "1";
               if(subscriber.downLoadManagerListenerSoftReference != null && subscriber.downLoadManagerListenerSoftReference.get() != null) {
                  ((DownLoadManagerListener) subscriber.downLoadManagerListenerSoftReference.get()).updateProgress(subscriber.downInfo, Long.valueOf(progress.longValue()), subscriber.downInfo.getDownloadFile().fileSize);
               }
            }
            break;
         default:
            if (subscriber.downLoadManagerListenerSoftReference.get() != null) {
               ((DownLoadManagerListener) subscriber.downLoadManagerListenerSoftReference.get()).complete(subscriber.downInfo);
            }

      }

   }
}
