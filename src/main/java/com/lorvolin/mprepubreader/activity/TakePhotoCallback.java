/*
 * One callback object serving TakePhotoActivity for folder picks, item selection and permission
 * results. Picking a folder closes the popup and switches the grid and title to that folder's
 * images and name. Selection turns the send and preview controls on or off, and permission results
 * either carry on or show a denied dialog, depending on mode.
 */
package com.lorvolin.mprepubreader.activity;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.adapter.ItemSelectedListener;
import app.adapter.ResultListener;

final class TakePhotoCallback implements OnPermissionCallback, ItemSelectedListener, ResultListener {
    public final int mode;
    final TakePhotoActivity activity;

    public TakePhotoCallback(TakePhotoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFolderSelected(String folderName, List folderImages) {
        TakePhotoActivity activity = this.activity;
        activity.folderPopup.dismiss();
        activity.imageFiles.clear();
        activity.imageFiles.addAll(folderImages);
        activity.imageAdapter.notifyDataSetChanged();
        activity.folderNameView.setText(folderName);
    }

    @Override
    public final void onItemSelected(int i) {
        TakePhotoActivity activity = this.activity;
        // Any value above 0 enables both controls, and 0 or below disables them; for example, 3
        // enables and 0 disables.
        if (i > 0) {
            activity.sendButton.setEnabled(true);
            activity.previewText.setEnabled(true);
        } else {
            activity.sendButton.setEnabled(false);
            activity.previewText.setEnabled(false);
        }
    }

    @Override
    public final void onResult(List granted, List denied) {
        int mode = this.mode;
        TakePhotoActivity activity = this.activity;
        // On full grant, mode 0 runs initViews and other modes open the camera. Otherwise a denied
        // dialog is shown, tagged "rw" or "camera", and a single denied entry is enough to block.
        switch (mode) {
            case 0:
                if (!denied.isEmpty()) {
                    TakePhotoActivity.showPermissionDeniedDialog(activity, "rw");
                    break;
                } else {
                    activity.initViews();
                    break;
                }
            default:
                if (!denied.isEmpty()) {
                    TakePhotoActivity.showPermissionDeniedDialog(activity, "camera");
                    break;
                } else {
                    activity.openCamera();
                    break;
                }
        }
    }
}
