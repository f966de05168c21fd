/*
 * Single listener object for ContactInfoActivity covering pull-to-refresh, taps in the read-books
 * strip, the unfollow confirmation and avatar loading. Each event is forwarded to the activity's
 * ContactInfoPresenter, which is looked up when the event arrives rather than stored.
 */
package com.lorvolin.mprepubreader.common.usershome;

import android.graphics.Bitmap;
import android.support.mdroid.cache.ImageCallback;

import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.widgets.nomal.ConfirmCallback;

import app.adapter.BookSelectListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class ContactInfoCallback implements ImageCallback, PullToRefreshBase.OnRefreshListener, BookSelectListener, ConfirmCallback {
   final ContactInfoActivity activity;

   public ContactInfoCallback(ContactInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onRefresh(PullToRefreshBase refreshView) {
      ((ContactInfoPresenter) this.activity.presenter).refresh();
   }

   @Override
   public final void onBookSelected(BookEntity book) {
      ((ContactInfoPresenter) this.activity.presenter).showBook(book);
   }

   @Override
   public final void onConfirm() {
      ((ContactInfoPresenter) this.activity.presenter).unsubscribeAccount();
   }

   /**
    * onLoaded and transform each start an AvatarBlurThread on the loaded avatar, which later sets
    * the blurred copy as the page background.
    */
   @Override
   public final void onLoaded(Bitmap bitmap) {
      this.activity.getResources();
      new AvatarBlurThread((ContactInfoPresenter) this.activity.presenter, bitmap).start();
   }

   @Override
   public final void onError() {
   }

   @Override
   public final void onStart() {
   }

   @Override
   public final void onProgress() {
   }

   /**
    * Returns the same bitmap, so the avatar itself is shown unblurred.
    */
   @Override
   public final Bitmap transform(Bitmap bp) {
      this.activity.getResources();
      new AvatarBlurThread((ContactInfoPresenter) this.activity.presenter, bp).start();
      return bp;
   }
}
