/*
 * Dialog button listener for TakePhotoActivity that asks for a permission through XXPermissions
 * before a photo source is used: the camera permission when source is "camera", and the
 * manage-external-storage permission for any other source.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

final class TakePhotoPermissionListener implements DialogInterface.OnClickListener {
    final TakePhotoActivity activity;
    final String source;

    TakePhotoPermissionListener(TakePhotoActivity takePhotoActivity, String source) {
        this.activity = takePhotoActivity;
        this.source = source;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        boolean isCamera = this.source.equals("camera");
        TakePhotoActivity takePhotoActivity = this.activity;
        if (isCamera) {
            takePhotoActivity.getClass();
            // TakePhotoCallback mode 1 answers the camera request and mode 0 the storage request,
            // so these modes must stay matched to their permissions.
            XXPermissions.with(takePhotoActivity).permission(PermissionLists.getCameraPermission()).request(new TakePhotoCallback(takePhotoActivity, 1));
        } else {
            takePhotoActivity.getClass();
            XXPermissions.with(takePhotoActivity).permission(PermissionLists.getManageExternalStoragePermission()).request(new TakePhotoCallback(takePhotoActivity, 0));
        }
    }
}
