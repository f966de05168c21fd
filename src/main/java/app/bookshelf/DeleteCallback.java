/*
 * Handles the server's reply to a bookshelf delete request; mode selects the payload kind. In mode
 * 0 the payload is a single String book id; in any other mode it is a List. A reply accepted by
 * HttpClient2.isSuccess deletes that one book locally, or adds the list to footprints and reloads
 * them. On failure, pull mode is reset, settings prefs are cleared, PDF settings or caches for the
 * payload are cleared, and a delete-failed toast is shown. Cancel does nothing.
 */
package app.bookshelf;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import java.io.Serializable;
import java.util.List;

import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

final class DeleteCallback implements ResultCallback {
   public final int mode;
   final BookShelfFragment owner;
   /**
    * This is cast to String in mode 0 and to List otherwise, so the mode given to the constructor
    * must match the object passed.
    */
   final Object payload;

   public DeleteCallback(BookShelfFragment bookShelfFragment, Serializable serializable, int mode) {
      this.mode = mode;
      this.owner = bookShelfFragment;
      this.payload = serializable;
   }

   @Override
   public final void onCancel() {
   }

   @Override
   public final void onFail(String error) {
      switch (this.mode) {
         case 0:
            this.owner.resetPullMode();
            this.owner.clearSettingsPrefs();
            this.owner.clearPdfSettings((String) this.payload);
            ToastUtils.show(R.string.del_fail_note, Toast.LENGTH_SHORT);
            break;
         default:
            this.owner.resetPullMode();
            this.owner.clearSettingsPrefs();
            this.owner.clearPdfCaches((List) this.payload);
            ToastUtils.show(R.string.del_fail_note, Toast.LENGTH_SHORT);
            break;
      }
   }

   @Override
   public final void onSuccess(String response) {
      switch (this.mode) {
         case 0:
            if (HttpClient2.isSuccess(response)) {
               this.owner.deleteBookById((String) this.payload, false);
            }
            break;
         default:
            if (HttpClient2.isSuccess(response)) {
               this.owner.addFootprints((List) this.payload);
               this.owner.loadFootprints(false);
            }
            break;
      }
   }
}
