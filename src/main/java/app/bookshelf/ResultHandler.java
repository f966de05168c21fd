/*
 * Handles messages that carry a "request" and "result" string pair for the bookshelf fragment;
 * mode selects which kind of reply is expected. A result is acted on only when its JSON has a
 * non-null return_code equal to 0. In mode 0, folder-list results go to applyFolderList, and a
 * failure code or bad JSON only ends the grid's pull-to-refresh. In any other mode the reply is
 * footprints: the server result is applied when forceRefresh is set, local footprints are shown
 * from the request otherwise, and failures fall back to refreshData.
 */
package app.bookshelf;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class ResultHandler extends Handler {
   public final int mode;
   final BookShelfFragment owner;

   public ResultHandler(BookShelfFragment bookShelfFragment, int mode) {
      this.mode = mode;
      this.owner = bookShelfFragment;
   }

   // message.what: 0 carries a result, -1 and -2 signal a failed request
   @Override
   public final void handleMessage(Message message) {
      switch (this.mode) {
         case 0: {
            BaseBundle data = message.getData();
            int what = message.what;
            // Any other what value, or what 0 with no data, is ignored.
            if (what == -2 || what == -1) {
               if (this.owner.gridView != null) {
                  this.owner.gridView.onRefreshComplete();
               }
            } else if (what == 0 && data != null) {
               try {
                  String request = (String) data.get("request");
                  String result = (String) data.get("result");
                  JSONObject json = new JSONObject(result);
                  // isNull is checked first, because optInt returns 0 for a missing key, which
                  // would otherwise count as success.
                  if (!json.isNull("return_code") && json.optInt("return_code") == 0) {
                     // throws if the request is not valid JSON
                     new JSONObject(request);
                     BookShelfFragment.applyFolderList(this.owner, result);
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
                  if (this.owner.gridView != null) {
                     this.owner.gridView.onRefreshComplete();
                  }
               }
            }
            break;
         }
         default: {
            BaseBundle data = message.getData();
            int what = message.what;
            if (what == -2 || what == -1) {
               // A failed footprint request falls back to refreshData.
               this.owner.refreshData();
            } else if (what == 0 && data != null) {
               try {
                  String request = (String) data.get("request");
                  String result = (String) data.get("result");
                  JSONObject json = new JSONObject(result);
                  if (!json.isNull("return_code") && json.optInt("return_code") == 0) {
                     // With forceRefresh set, the server result is applied. Otherwise only the
                     // request is used, to show local footprints.
                     if (this.owner.forceRefresh) {
                        BookShelfFragment.applyFootprints(this.owner, new JSONObject(request), result);
                     } else {
                        BookShelfFragment.showLocalFootprints(this.owner, new JSONObject(request));
                     }
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
                  this.owner.refreshData();
               }
            }
            break;
         }
      }
   }
}
