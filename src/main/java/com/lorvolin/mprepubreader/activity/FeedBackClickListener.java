/*
 * Click handler shared by views of FeedBackActivity, with mode choosing the action: modes 0 and 1
 * hide the soft keyboard, 2 opens the image chooser, 3 closes the screen, and any other value
 * submits the feedback.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.imagechooser.ImageChooseGridActivity;
import viewutil.DisplayUtils;

final class FeedBackClickListener implements View.OnClickListener {
    public final int mode;
    final FeedBackActivity activity;

    public FeedBackClickListener(FeedBackActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                DisplayUtils.hideKeyboard(view);
                return;
            case 1:
                DisplayUtils.hideKeyboard(view);
                return;
            case 2:
                // The chooser opens only if the storage permission is already granted. Otherwise
                // the permission is requested and MultiCallbackHandler handles the answer, so this
                // click does not open the chooser.
                if (XXPermissions.isGrantedPermission(activity, PermissionLists.getManageExternalStoragePermission())) {
                    activity.getClass();
                    Intent intent = new Intent(activity, ImageChooseGridActivity.class);
                    // Tells ImageChooseGridActivity which screen launched it; its result returns
                    // to FeedBackActivity under request code 34969.
                    intent.putExtra("activity", "FeedBackActivity");
                    activity.startActivityForResult(intent, 34969);
                } else {
                    XXPermissions.with(activity).permission(PermissionLists.getManageExternalStoragePermission())
                            .request(new MultiCallbackHandler(this, 11));
                }
                return;
            case 3:
                activity.finish();
                return;
            default:
                FeedBackActivity.submitFeedback(activity);
                return;
        }
    }
}
