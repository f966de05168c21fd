/*
 * Stores the outcome of uploading one read-history entity, then saves the entity back to the
 * shelf. mode does not change the handling: both branches act the same. A failure sets isUpdate 1
 * and updateTime 0, the same state BookshelfReceiver gives a non-local book waiting to upload. A
 * non-empty reply is parsed as JSON. A non-empty "status" value becomes readHostotyId, and
 * isUpdate drops to 0.
 */
package app.bookshelf;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import org.json.JSONObject;

import http.ResultCallback;

final class ReadHistorySyncCallback implements ResultCallback {
   public final int mode;
   final BookShelfFragment owner;
   final ReadHistoryEntity entity;

   public ReadHistorySyncCallback(BookShelfFragment bookShelfFragment, ReadHistoryEntity readHistoryEntity, int mode) {
      this.mode = mode;
      this.owner = bookShelfFragment;
      this.entity = readHistoryEntity;
   }

   @Override
   public final void onCancel() {
   }

   @Override
   public final void onFail(String error) {
      switch (this.mode) {
         case 0:
            this.entity.isUpdate = 1;
            this.entity.updateTime = 0;
            BookShelfFragment.saveToShelf(this.owner, null, this.entity, true);
            break;
         default:
            this.entity.isUpdate = 1;
            this.entity.updateTime = 0;
            BookShelfFragment.saveToShelf(this.owner, null, this.entity, true);
            break;
      }
   }

   @Override
   public final void onSuccess(String response) {
      // i stays 0, so a parsed reply always sets isUpdate to 0.
      int i = 0;
      switch (this.mode) {
         case 0:
            // An empty reply counts as not uploaded, so the entity stays flagged for upload.
            if (TextUtils.isEmpty(response)) {
               this.entity.isUpdate = 1;
            } else {
               try {
                  JSONObject json = new JSONObject(response);
                  String historyId = json.optString("status");
                  if (!TextUtils.isEmpty(historyId)) {
                     this.entity.readHostotyId = historyId;
                  }
                  this.entity.isUpdate = i;
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            BookShelfFragment.saveToShelf(this.owner, null, this.entity, true);
            break;
         default:
            if (TextUtils.isEmpty(response)) {
               this.entity.isUpdate = 1;
            } else {
               try {
                  JSONObject json = new JSONObject(response);
                  String historyId = json.optString("status");
                  if (!TextUtils.isEmpty(historyId)) {
                     this.entity.readHostotyId = historyId;
                  }
                  this.entity.isUpdate = i;
               } catch (Exception e2) {
                  e2.printStackTrace();
               }
            }
            BookShelfFragment.saveToShelf(this.owner, null, this.entity, true);
            break;
      }
   }
}
