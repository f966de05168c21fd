/*
 * Handles the result of a note request, with type selecting the messages. Type 0 adds a note.
 * Types 1 and 3 share parise_fail, and type 2 and all other types share unparise_fail. Cancel and
 * failure show the matching toast through the adapter. When HttpClient2.isSuccess accepts the
 * body, every type broadcasts "action_refresh_item" with the entry's mpId; type 0 also changes
 * saveIcon's drawable and shows a success toast.
 */
package app.bookclub2;

import app.util.ToastUtils;

import android.content.Intent;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookClubEntity;

import http.HttpClient2;
import http.ResultCallback;

final class NoteActionResultCallback implements ResultCallback {
    final BookClubEntity bookClub;
    final BookClubAdapter controller;
    public final int type;

    public NoteActionResultCallback(int type, BookClubAdapter adapter, BookClubEntity entity) {
        this.type = type;
        controller = adapter;
        bookClub = entity;
    }

     @Override
     public final void onCancel() {
         // Uses the same mapping as onFail, so a cancelled request looks the same to the user as a
         // failed one.
         switch (this.type) {
             case 0: {
                 BookClubAdapter.showToast(controller, R.string.add_note_fail);
                 break;
             }
             case 1: {
                 BookClubAdapter.showToast(controller, R.string.parise_fail);
                 break;
             }
             case 2: {
                 BookClubAdapter.showToast(controller, R.string.unparise_fail);
                 break;
             }
             case 3: {
                 BookClubAdapter.showToast(controller, R.string.parise_fail);
                 break;
             }
             // Types above 3 and negative types both end up here and show unparise_fail.
             default: {
                 BookClubAdapter.showToast(controller, R.string.unparise_fail);
             }
         }
     }

     @Override
     public final void onFail(String error) {
         switch (this.type) {
             case 0: {
                 BookClubAdapter.showToast(controller, R.string.add_note_fail);
                 break;
             }
             case 1: {
                 BookClubAdapter.showToast(controller, R.string.parise_fail);
                 break;
             }
             case 2: {
                 BookClubAdapter.showToast(controller, R.string.unparise_fail);
                 break;
             }
             case 3: {
                 BookClubAdapter.showToast(controller, R.string.parise_fail);
                 break;
             }
             default: {
                 BookClubAdapter.showToast(controller, R.string.unparise_fail);
             }
         }
     }

     @Override
     public final void onSuccess(String response) {
         // Rejected bodies go to onFail, so every case below runs only with a response that
         // HttpClient2.isSuccess accepted.
         if(!HttpClient2.isSuccess(response)) {
             onFail(response);
             return;
         }
         switch (this.type) {
             case 0: {
                 if(HttpClient2.isSuccess(response)) {
                     // Receivers find the entry by the "id" extra, the same key
                     // AddBookResultCallback uses for mpId.
                     Intent intent = new Intent("action_refresh_item");
                     intent.putExtra("id", bookClub.mpId);
                     controller.context.sendBroadcast(intent);
                     // Acts on the adapter's viewHolder field, not on a holder passed to this
                     // callback. Only the top drawable is set; a resource id of 0 leaves the other
                     // three sides empty.
                     controller.viewHolder.saveIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_save_success, 0, 0);
                     ToastUtils.show(R.string.add_note_success, Toast.LENGTH_SHORT);
                 }

                 break;
             }
             case 1: {
                 if(HttpClient2.isSuccess(response)) {
                     Intent intent = new Intent("action_refresh_item");
                     intent.putExtra("id", bookClub.mpId);
                     controller.context.sendBroadcast(intent);
                     break;
                 }

                 break;
             }
             case 2: {
                 if(HttpClient2.isSuccess(response)) {
                     Intent intent = new Intent("action_refresh_item");
                     intent.putExtra("id", bookClub.mpId);
                     controller.context.sendBroadcast(intent);
                     break;
                 }

                 break;
             }
             case 3: {
                 if(HttpClient2.isSuccess(response)) {
                     Intent intent = new Intent("action_refresh_item");
                     intent.putExtra("id", bookClub.mpId);
                     controller.context.sendBroadcast(intent);
                     break;
                 }

                 break;
             }
             default: {
                 if(HttpClient2.isSuccess(response)) {
                     Intent intent = new Intent("action_refresh_item");
                     intent.putExtra("id", bookClub.mpId);
                     controller.context.sendBroadcast(intent);
                 }
             }
         }
     }
}
