/*
 * Handles HTTP replies for the presenter. The profile query reply is parsed into
 * presenter.userInfo and shown when return_code is 0. A successful update sets the presenter's
 * toast flag, sets result 1001 and re-queries the profile. That way the success toast appears
 * once, after the refreshed profile has been shown. Only update failures show a message.
 */
package com.lorvolin.mprepubreader.mime.userinfo;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import http.ResultCallback;

import app.bookclub.BookClubApi;

import app.util.ToastUtils;

import org.json.JSONObject;

final class UserInfoCallback implements ResultCallback {
    final UserInfoPresenter presenter;
    public final int type;

    public UserInfoCallback(UserInfoPresenter presenter, int type) {
        this.type = type;
        this.presenter = presenter;
    }

    // type 0 answers the user info query, any other type a profile update
    @Override
    public final void onSuccess(String result) {
        switch (type) {
            case 0:
                try {
                    JSONObject response = new JSONObject(result);
                    // A missing return_code or any nonzero value drops the reply without any
                    // message.
                    if (!response.isNull("return_code")
                            && response.optInt("return_code") == 0) {
                        // Locks on the class object, which all callback instances share, so the
                        // query reply and the display steps run one at a time.
                        synchronized (UserInfoCallback.class) {
                            presenter.userInfo = BookClubApi.parseUserProfile(result);
                            if (presenter.userInfo != null) {
                                ((UserInfoActivity) presenter.view).showUserInfo(presenter.userInfo, false);
                                // The flag is set only by an update success and is cleared right
                                // after the toast, so a later plain refresh stays silent.
                                if (presenter.showSuccessToast) {
                                    ToastUtils.show(R.string.update_success, Toast.LENGTH_SHORT);
                                    presenter.showSuccessToast = false;
                                }
                            }
                        }
                    }
                } catch (Exception jsonEx) {
                    // Parse failures are only printed, and the screen keeps its current data.
                    jsonEx.printStackTrace();
                }
                break;
            default:
                UserInfoPresenter presenter = this.presenter;
                // Setting the flag before re-querying makes the next successful query show the
                // update success toast.
                presenter.showSuccessToast = true;
                ((UserInfoActivity) presenter.view).setResult(1001);
                presenter.requestUserInfo();
        }
    }

    @Override
    public final void onFail(String result) {
        switch (type) {
            case 0:
                // A failed profile query is ignored.
                break;
            default:
                ToastUtils.show(R.string.update_fail, Toast.LENGTH_SHORT);
                break;
        }
    }

    @Override
    public final void onCancel() {
    }
}
