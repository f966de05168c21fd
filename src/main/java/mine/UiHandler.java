/*
 * Main-thread handler for the loader: message 0 means a blurred bitmap is ready, and it is passed
 * to the fragment's recycleBitmap if the view is still referenced. Any other message code is
 * ignored.
 */
package mine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

 final class UiHandler extends Handler {

     UiHandler(MineDataLoader presenter) {
         this.presenter = presenter;
     }

     final MineDataLoader presenter;

     @Override
     public final void handleMessage(Message message) {
         switch (message.what) {
             case 0:
                 if (this.presenter.viewRef.get() != null) {
                     MineView mineView = (MineView) this.presenter.viewRef.get();
                     Bitmap bitmap = this.presenter.blurBitmap;
                     ((MineFragment) mineView).recycleBitmap(bitmap);
                     return;
                 }
                 return;
             default:
                 return;
         }
     }
}
