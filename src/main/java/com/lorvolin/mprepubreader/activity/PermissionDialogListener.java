/*
 * Type 0 starts a storage permission request whose result reaches MainTabCallbacks.onResult, and
 * when anything is denied that method shows a dialog wired to this listener with type 2.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.application.MPREpubReader;

/**
 * Shared DialogInterface.OnClickListener for simple dialogs:
 * 0 = request the manage external storage permission, 1 = dismiss, otherwise open permission settings.
 */
final class PermissionDialogListener implements DialogInterface.OnClickListener {

    public final int type;
    final MainActivity activity;

    public PermissionDialogListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0: {
                activity.getClass();
                // A new MainTabCallbacks receives the result, so a denial leads to the settings
                // dialog and a grant to the transfer popup.
                XXPermissions.with(activity).permission(PermissionLists.getManageExternalStoragePermission()).request(new MainTabCallbacks(activity));
                break;
            }
            case 1: {
                dialogInterface.dismiss();
                break;
            }
            default: {
                // The settings screen is opened from the application's current activity, not from
                // the stored MainActivity.
                XXPermissions.startPermissionActivity(MPREpubReader.getInstance().getCurrentActivity());
                break;
            }
        }
    }
}
