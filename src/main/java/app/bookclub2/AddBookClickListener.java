/*
 * Handles the add-to-shelf button for a book club entry. A click first checks
 * CommonUtils.isCurrentUserId: for "3" it opens LoginActivity, for "5" it opens
 * BindingPhoneOtherActivity, and either way the adapter's activity receives the result. Otherwise,
 * a book already on the shelf only gets a toast. Any other entry becomes the adapter's
 * currentEntity and then either opens the free-book popup or has its read progress synced at once.
 */
package app.bookclub2;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import app.util.ToastUtils;

final class AddBookClickListener implements View.OnClickListener {
    final BookClubEntity bookClub;
    final BookClubAdapter controller;
    /**
     * Set by the caller when the listener is bound; the click never checks the shelf again.
     */
    final boolean alreadyExists;

    AddBookClickListener(BookClubAdapter controller, BookClubEntity bookClub, boolean alreadyExists) {
        this.controller = controller;
        this.bookClub = bookClub;
        this.alreadyExists = alreadyExists;
    }

     @Override
     public final void onClick(View view) {
         BookClubEntity instance = this.bookClub;
         BookEntity be = instance.book;
         String price = be.bookPrice;
         String isBuy = be.isBuy;
         BookClubAdapter result = this.controller;
         if(CommonUtils.isCurrentUserId("3")) {
            Intent i = new Intent(result.context, LoginActivity.class);
            result.activity.startActivityForResult(i, 4145);
         } else if(CommonUtils.isCurrentUserId("5")) {
            Intent i = new Intent(result.context, BindingPhoneOtherActivity.class);
            result.activity.startActivityForResult(i, 4369);
         } else if(this.alreadyExists) {
             ToastUtils.show(R.string.book_existed, Toast.LENGTH_SHORT);
         } else {
             // Set before either branch because AddBookResultCallback later reads currentEntity
             // when the popup's request returns.
             result.currentEntity = instance;
             // Free, not yet bought books go through the popup first
             if("0".equals(instance.book.bookPrice) && "0".equals(instance.book.isBuy.trim())) {
                result.showFreeBookPopup(instance);
                // Centred on parentView and shifted 30 pixels down.
                result.freeBookPopup.showAtLocation(result.parentView, Gravity.CENTER, 0, 30);
             } else {
                 BookClubAdapter.syncReadProgress(result, instance);
                 ToastUtils.show(R.string.add_book_to_self_success, Toast.LENGTH_SHORT);
             }
         }
     }
}
