/*
 * Runs one of three actions on the user info screen, picked by the action code. Code 0 sets result
 * 1001 and closes the activity. Code 1 sends one gender value through the presenter, and any other
 * code sends the other value.
 */
package com.lorvolin.mprepubreader.mime.userinfo;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final UserInfoActivity activity;
    public final int action;

    public ActionClickListener(UserInfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UserInfoActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.setResult(1001);
                activity.finish();
                break;
            case 1:
                activity.presenter.updateGender("男");
                break;
            // Any code other than 0 or 1 lands here, so the female button's code 2 picks this
            // gender.
            default:
                activity.presenter.updateGender("女");
                break;
        }
    }
}
