/*
 * Dialog button handler for AllIsliTarget. Mode 0 requests the manage-external-storage permission
 * through XXPermissions, with a mode 3 MultiCallbackHandler as the result callback. Mode 1
 * dismisses the dialog, and any other mode starts XXPermissions' permission activity for the
 * target.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

final class StoragePermissionDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    final AllIsliTarget target;

    public StoragePermissionDialogListener(AllIsliTarget target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        AllIsliTarget target = this.target;
        switch (mode) {
            case 0:
                XXPermissions.with(target).permission(PermissionLists.getManageExternalStoragePermission()).request(new MultiCallbackHandler(target, 3));
                return;
            case 1:
                dialog.dismiss();
                return;
            default:
                XXPermissions.startPermissionActivity(target);
                return;
        }
    }
}
