/*
 * Handles a button press on a dialog shown by the aftermarket-issues screen. The action code fixed
 * at construction picks the result: open the permission settings page, request the
 * manage-external-storage permission with a MultiCallbackHandler reporting back to the activity,
 * or only dismiss the dialog.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

final class AftermarketDialogClickListener implements DialogInterface.OnClickListener {
    final AftermarketIssuesActivity activity;
    public final int action;

    public AftermarketDialogClickListener(AftermarketIssuesActivity aftermarketIssuesActivity, int i) {
        this.action = i;
        this.activity = aftermarketIssuesActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AftermarketIssuesActivity aftermarketIssuesActivity = this.activity;
        switch (this.action) {
            case 0:
                XXPermissions.startPermissionActivity(aftermarketIssuesActivity);
                return;
            case 1:
                XXPermissions.with(aftermarketIssuesActivity).permission(PermissionLists.getManageExternalStoragePermission()).request(new MultiCallbackHandler(aftermarketIssuesActivity, 1));
                return;
            // Any action other than 0 or 1, negative values included, only dismisses the dialog
            // and requests nothing.
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
