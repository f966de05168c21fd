/*
 * Handles the result of a book-club network call for AttentionRequestActivity, with mode choosing
 * between loading the group list (mode 0) and submitting an attention request (any other mode). On
 * success, mode 0 refreshes the activity's shared groupList and adapter, while other modes report
 * success and close the screen. On failure, each mode shows its own toast, and a cancel does
 * nothing.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import java.util.ArrayList;

import app.bookclub.BookClubApi;
import http.ResultCallback;
import app.util.ToastUtils;

final class AttentionRequestCallback implements ResultCallback{
    final AttentionRequestActivity activity;
    public final int mode;
    public AttentionRequestCallback(AttentionRequestActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        switch (this.mode){
            case 0:
                ArrayList groupList = BookClubApi
                        .parseGroupList(result);
                // A null or empty parse leaves the groups already shown in place instead of
                // clearing the list.
                if (groupList != null && groupList.size() > 0) {
                    activity.groupList.clear();
                    activity.groupList.addAll(groupList);
                    activity.adapter.notifyDataSetChanged();
                }
                break;
            default:
                ToastUtils.show(R.string.attention_success, Toast.LENGTH_SHORT);
                // Result code 102 is handed back to the screen that started this activity before
                // it closes.
                activity.setResult(102);
                activity.finish();
                break;
        }

    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFail(String error) {
        switch(this.mode){
            case 0:
                ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                break;
            default:
                ToastUtils.show(R.string.attention_fail, Toast.LENGTH_SHORT);
                break;
        }

    }
}
