/*
 * Background thread that blurs the avatar with BlurProcessor at blur size 40, stores the result on
 * the shared MineDataLoader and signals its UiHandler with message 0. It then replaces the blur
 * file in userImageDir and records that path in AppPrefs under the user name plus "_blur_logo",
 * the key loadBlurLogoFromCache reads.
 */
package mine;

import android.graphics.Bitmap;

import app.audio.FileUtils;
import app.blur.BlurProcessor;
import app.settings.AppPrefs;

 final class LogoBlurThread extends Thread {
     LogoBlurThread(MineDataLoader presenter, Bitmap bitmap) {
         this.blurSize = 40;
         this.presenter = presenter;
         this.source = bitmap;
     }

     @Override
     public final void run() {
         //模糊图片
         this.presenter.blurProcessor = new BlurProcessor(this.source);
         this.presenter.blurBitmap = this.presenter.blurProcessor.applyBlur(this.blurSize);
         this.presenter.handler.sendEmptyMessage(0);
         FileUtils.deleteFile(this.presenter.userImageDir + this.presenter.blurFileName);
         FileUtils.saveBitmap(this.presenter.blurBitmap, this.presenter.userImageDir + this.presenter.blurFileName);
         MineDataLoader mineDataLoader = this.presenter;
         mineDataLoader.prefs.getClass();
         AppPrefs.getEditor().putString(( AppPrefs.getUserName()) + "_blur_logo", this.presenter.userImageDir + this.presenter.blurFileName).commit();
     }

    final MineDataLoader presenter;
    final Bitmap source;
    final int blurSize;
}
