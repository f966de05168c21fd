/*
 * One AnimationListener class serves three owners, chosen by the type passed with the tag: 0 is an
 * AudioTempWidget, 1 a NightModeChangeDialog, and any other value a FolderPopupWindow. For type 0,
 * the start time is stored when the spin starts, and the elapsed time is added to a saved angle
 * when it ends, so the image stays where it stopped. Type 1 applies the chosen theme and closes
 * the dialog, and the default finishes the folder popup's dismissal. The tag is cast without
 * checks, so type and tag must match.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.animation.Animation;

final class AnimationDispatcher implements Animation.AnimationListener {

    public final int type;
    final Object tag;

    public AnimationDispatcher(Object tag, int type) {
        this.type = type;
        this.tag = tag;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        switch (type) {
            case 0: {
                ((AudioTempWidget) tag).animationStartTime = System.currentTimeMillis();
                break;
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (type) {
            case 0: {
                // 保留动画结束时的旋转角度（一圈 8000ms）
                AudioTempWidget client = ((AudioTempWidget) tag);
                long currentTime = System.currentTimeMillis();
                // The angle is computed in long arithmetic and truncated to whole degrees: 10000
                // ms elapsed gives 10000 % 8000 = 2000, then 2000 * 360 / 8000 = 90 degrees.
                float rotate_360 = (currentTime - client.animationStartTime) % 8000L * 360L / 8000L;
                // The modulo keeps the stored angle in the range 0 to 360.
                client.lastRotation = (client.lastRotation + rotate_360) % 360.0f;
                client.backImg.setRotation(client.lastRotation);
                break;
            }
            case 1: {
                NightModeChangeDialog nightModeDialog = (NightModeChangeDialog) tag;
                if (nightModeDialog.tipShown) {
                    // The night flag follows the theme (4 is night) and is set first, since
                    // setBackground reads it for brightness and the side menu.
                    nightModeDialog.activity.readerPresenter.nightMode = nightModeDialog.mode == 4;
                    nightModeDialog.activity.readerPresenter.setBackground(nightModeDialog.mode);
                }
                // The dialog is dismissed whether or not the tip was shown.
                nightModeDialog.dismiss();
                nightModeDialog.afterDismiss();
                break;
            }
            default:
                FolderPopupWindow folderPopup = (FolderPopupWindow) tag;
                FolderPopupWindow.clearDismissing(folderPopup);
                FolderPopupWindow.finishDismiss(folderPopup);
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
