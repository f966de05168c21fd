/*
 * Click handling for the message detail screen, where the action code chosen at construction picks
 * the button: a network check, closing the screen, opening the reply input, or submitting a
 * comment.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.epubreader.entity.CommonUtils;

final class MessageDetailClickListener2 implements View.OnClickListener {
    final MessageDetailActivity activity;
    public final int action;

    public MessageDetailClickListener2(MessageDetailActivity messageDetailActivity, int action) {
        this.action = action;
        this.activity = messageDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Action 0 only warns when there is no network; with a network it does nothing.
                if (!activity.hasNetwork()) {
                    CommonUtils.showToastFromResource(activity.context, R.string.net_exception, activity.context, Toast.LENGTH_SHORT);
                    return;
                }
                return;
            case 1:
                activity.finish();
                return;
            case 2:
                // Without a network a toast appears instead of the reply input; with a network,
                // showReplyInput is called with null.
                if (!activity.hasNetwork()) {
                    CommonUtils.showToastFromResource(activity, R.string.net_exception, activity, Toast.LENGTH_SHORT);
                    return;
                } else {
                    activity.showReplyInput(null);
                    return;
                }
            default:
                // Any action above 2 submits through the activity's static helper, with no network
                // check in this listener.
                MessageDetailActivity.submitComment(activity);
                return;
        }
    }
}
