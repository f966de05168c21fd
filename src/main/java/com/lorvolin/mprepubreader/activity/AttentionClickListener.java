/*
 * Click handler for AttentionActivity: action 0 closes the activity, and any other action value
 * opens SearchAttentionActivity. The action is fixed at construction, so one class serves several
 * buttons.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

final class AttentionClickListener implements View.OnClickListener {
    public final int action;
    final AttentionActivity activity;

    public AttentionClickListener(AttentionActivity attentionActivity, int i) {
        this.action = i;
        this.activity = attentionActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            default:
                this.activity.startActivity(new Intent(this.activity, SearchAttentionActivity.class));
                return;
        }
    }
}
