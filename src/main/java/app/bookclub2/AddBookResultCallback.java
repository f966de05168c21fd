/*
 * Receives HTTP results for requests from BookClubAdapter, and type selects the handling. Type 0
 * is the free-book add. On cancel or failure it closes the popup and shows a toast. On success it
 * syncs read progress for currentEntity, closes the popup and shows a toast. Every other type
 * works on the adapter's readHistory record. Failure sets its isUpdate flag to 1 and success sets
 * it to 0. A successful body's status becomes the record's readHostotyId, after which the record
 * is saved and refresh intents are broadcast.
 */
package app.bookclub2;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

import org.json.JSONObject;

final class AddBookResultCallback implements ResultCallback {
    public final int type;
    final BookClubAdapter controller;

    public AddBookResultCallback(BookClubAdapter controller, int type) {
        this.type = type;
        this.controller = controller;
    }

     @Override
     public final void onCancel() {
         switch (this.type) {
             case 0: {
                 // The popup may be null or already dismissed, so both checks are needed before
                 // dismiss.
                 if(controller.freeBookPopup != null && controller.freeBookPopup.isShowing()) {
                     controller.freeBookPopup.dismiss();
                 }

                 ToastUtils.show(R.string.get_book_fail, Toast.LENGTH_SHORT);
                 break;
             }
             default: {
                 break;
             }
         }
     }

     @Override
     public final void onFail(String error) {
         switch (this.type) {
             case 0: {
                 if(controller.freeBookPopup != null && controller.freeBookPopup.isShowing()) {
                     controller.freeBookPopup.dismiss();
                 }

                 ToastUtils.show(R.string.get_book_fail, Toast.LENGTH_SHORT);
                 break;
             }
             default: {
                (controller).readHistory.isUpdate = 1;
                 if(controller.saveManager.upsertEntity(controller.readHistory) > 0L) {
                     controller.context.sendBroadcast(new Intent("updateDb"));
                 }
             }
         }
     }

     @Override
     public final void onSuccess(String response) {
         switch (this.type) {
             case 0: {
                 // Reaching onSuccess does not mean the request was accepted.
                 // HttpClient2.isSuccess decides, and a rejected body is passed to onFail
                 // unchanged.
                 if(!HttpClient2.isSuccess(response)) {
                     onFail(response);
                     break;
                 }
                 BookClubAdapter.syncReadProgress(controller, controller.currentEntity);
                 if(controller.freeBookPopup != null && controller.freeBookPopup.isShowing()) {
                     controller.freeBookPopup.dismiss();
                 }

                 ToastUtils.show(R.string.get_add_book_success, Toast.LENGTH_SHORT);
                 break;
             } default: {
                 if(HttpClient2.isSuccess(response)) {
                     controller.readHistory.isUpdate = 0;
                     if(!TextUtils.isEmpty(response)) {
                         try {
                             // An empty status leaves readHostotyId as it was. A malformed body
                             // throws a JSONException, which is caught below; the save and both
                             // broadcasts are then skipped, while isUpdate stays 0.
                             String status = new JSONObject(response).optString("status");
                             if(!TextUtils.isEmpty(status)) {
                                 controller.readHistory.readHostotyId = status;
                             }

                             // The flag is cleared before broadcasting, so "updateService" goes
                             // out once until something sets the flag again.
                             if(MPREpubReader.getInstance().needUpdateService) {
                                 MPREpubReader.getInstance().needUpdateService = false;
                                 controller.context.sendBroadcast(new Intent("updateService"));
                             }

                             controller.saveManager.upsertEntity(controller.readHistory);
                             Intent intent = new Intent("action_refresh_item");
                             // The "id" extra carries currentEntity's mpId, which tells receivers
                             // which item to refresh.
                             intent.putExtra("id", controller.currentEntity.mpId);
                             controller.context.sendBroadcast(intent);
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 } else {
                     controller.readHistory.isUpdate = 1;
                 }
             }
         }
     }
}
