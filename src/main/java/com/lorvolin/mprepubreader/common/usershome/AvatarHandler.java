/*
 * Applies the blurred avatar on the handler's thread. On message 0 it passes presenter.logoBitmap
 * to the activity's background, and skips the update when the presenter has no view.
 */
package com.lorvolin.mprepubreader.common.usershome;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import contract.ContactInfoView;

final class AvatarHandler extends Handler {
   final ContactInfoPresenter presenter;

   AvatarHandler(ContactInfoPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public final void handleMessage(Message msg) {
      if (msg.what == 0 && this.presenter.view != null) {
         ContactInfoView view = this.presenter.view;
         Bitmap bitmap = this.presenter.logoBitmap;
         ((ContactInfoActivity)view).setBackgroundBitmap(bitmap);
      }
   }
}
