/*
 * Connects the photo choice dialog to the presenter. onAction calls openImagePicker(true), which
 * starts the album picker. onComplete calls it with false, which starts the camera.
 */
package com.lorvolin.mprepubreader.mime.userinfo;

import com.lorvolin.mprepubreader.widgets.nomal.OnActionListener;
import com.lorvolin.mprepubreader.widgets.nomal.OnCompleteListener;

final class PhotoChoiceListener implements OnActionListener, OnCompleteListener {
    final UserInfoActivity activity;

    public PhotoChoiceListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        activity.presenter.openImagePicker(true);
    }

    @Override
    public final void onComplete() {
        activity.presenter.openImagePicker(false);
    }
}
