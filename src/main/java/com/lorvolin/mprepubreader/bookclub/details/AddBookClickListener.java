/*
 * Handles the add-to-shelf button on the details screen. A chain of checks on the activity's state
 * runs in order, and each check that matches ends the click. The possible outcomes are starting
 * login, starting phone binding, warning that the book is already there, recording the book
 * directly, or opening the praise-list popup. The user checks come first, so the shelf logic runs
 * only when neither of them applies.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.login.LoginActivity;

final class AddBookClickListener implements View.OnClickListener
{
    final DynamicDetailsActivity activity;
    final boolean alreadyAdded;
    
    AddBookClickListener(DynamicDetailsActivity activity, boolean alreadyAdded)
    {
        super();
        this.activity = activity;
        this.alreadyAdded = alreadyAdded;
    }
    
    @Override
    public final void onClick(View view)
    {
        if(CommonUtils.isCurrentUserId("3")) {
            this.activity.startActivityForResult(new Intent(this.activity, LoginActivity.class), 4145);
            return;
        }

        // Reached only when the "3" check failed; request code 4369 lets the activity tell this
        // result apart from the login request's 4145.
        if(CommonUtils.isCurrentUserId("5")) {
            this.activity.startActivityForResult(new Intent(this.activity, BindingPhoneOtherActivity.class), 4369);
            return;
        }

        if(this.alreadyAdded) {
            this.activity.showToast(R.string.book_existed);
            return;
        }

        // The direct path runs when either price or isBuy is anything other than "0". When both
        // are "0" the popup below opens instead; e.g. price "0" and isBuy " 0 " trims to "0" and
        // opens the popup.
        if(!"0".equals(this.activity.bookClubEntity.book.bookPrice) || !"0".equals(this.activity.bookClubEntity.book.isBuy.trim())) {
            this.activity.saveImage.setImageResource(R.drawable.action_save_success);
            this.activity.showToast(R.string.add_book_to_self_success);
            this.activity.sendRefreshBroadcast();
            this.activity.presenter.saveReadProgress();
            return;
        }

        // Centered and offset 30px down from the title bar.
        this.activity.praiseListPopup.showAtLocation(this.activity.titleBar, Gravity.CENTER, 0, 30);
    }
}
