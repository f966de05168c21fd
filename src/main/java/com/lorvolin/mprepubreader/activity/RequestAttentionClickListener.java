/*
 * Click handler for the attention requests screen: action 0 closes the activity, and any other
 * action dismisses its group dialog.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

final class RequestAttentionClickListener implements View.OnClickListener {
    final RequestAttentionActivity activity;
    public final int action;

    public RequestAttentionClickListener(RequestAttentionActivity requestAttentionActivity, int i) {
        this.action = i;
        this.activity = requestAttentionActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            default:
                // groupDialog must already exist when this runs, or the call throws
                // NullPointerException.
                this.activity.groupDialog.dismiss();
                return;
        }
    }
}
