/*
 * Blurs an avatar bitmap off the main thread with a fixed radius of 40. It stores the processor
 * and the result on the presenter, then sends message 0 through the presenter's handler so the
 * background is updated there.
 */
package com.lorvolin.mprepubreader.common.usershome;

import android.graphics.Bitmap;

import app.blur.BlurProcessor;

final class AvatarBlurThread extends Thread {

    final ContactInfoPresenter presenter;

    final int radius;

   final Bitmap bitmap;

   AvatarBlurThread(ContactInfoPresenter presenter, Bitmap bitmap) {
      this.presenter = presenter;
      this.bitmap = bitmap;
      this.radius = 40;
   }

   @Override
   public final void run() {
      this.presenter.userInfoCard = new BlurProcessor(this.bitmap);
      this.presenter.logoBitmap = this.presenter.userInfoCard.applyBlur(this.radius);
      this.presenter.handler.sendEmptyMessage(0);
   }
}
