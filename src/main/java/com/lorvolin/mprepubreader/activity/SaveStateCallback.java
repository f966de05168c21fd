/*
 * Handles the result of saving or unsaving an item from the message detail screen, reaching the
 * activity through the owning click listener. Mode 0 is save and any other mode is unsave. Cancel
 * and failure show the matching failure toast, and a successful result reloads the item details so
 * the screen shows the new state.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import http.HttpClient2;
import http.ResultCallback;

final class SaveStateCallback implements ResultCallback {
    final MessageDetailClickListener owner;
    public final int mode;

    public SaveStateCallback(MessageDetailClickListener owner, int mode) {
        this.mode = mode;

        this.owner = owner;
    }

    @Override
    public final void onCancel() {
        switch (mode) {
            case 0:
                MessageDetailActivity activity = this.owner.activity;
                // The activity's context is used both to show the toast and as the context
                // argument the helper also takes.
                CommonUtils.showToastFromResource(owner.activity.context, R.string.save_fail, activity.context, Toast.LENGTH_SHORT);
                return;

            default:
                activity = this.owner.activity;
                CommonUtils.showToastFromResource(owner.activity.context, R.string.unsave_fail, activity.context, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onFail(String error) {
        switch (mode) {
            case 0:
                MessageDetailActivity activity = this.owner.activity;
                CommonUtils.showToastFromResource(owner.activity.context, R.string.save_fail, activity.context, Toast.LENGTH_SHORT);
                return;

            default:
                activity = this.owner.activity;
                CommonUtils.showToastFromResource(owner.activity.context, R.string.unsave_fail, activity.context, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onSuccess(String result) {
        switch (mode) {
            case 0:
                // A response that is not successful is ignored without a toast, unlike cancel and
                // failure.
                if (HttpClient2.isSuccess(result)) {
                    this.owner.activity.loadGoodsDetail();
                }
                return;

            default:
                // Unsave success takes the same reload path as save, so the details are refetched
                // rather than changed locally.
                if (HttpClient2.isSuccess(result)) {
                    this.owner.activity.loadGoodsDetail();
                }
        }
    }
}
