package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.epubreader.entity.CommonUtils;

final class MessageDetailClickListener2 implements View.OnClickListener {
    final MessageDetailActivity activity;
    public final int action;

    public MessageDetailClickListener2(MessageDetailActivity messageDetailActivity, int i) {
        this.action = i;
        this.activity = messageDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MessageDetailActivity messageDetailActivity = this.activity;
        switch (i) {
            case 0:
                // With network available, action 0 does nothing.
                if (!messageDetailActivity.hasNetwork()) {
                    CommonUtils.showToastFromResource(messageDetailActivity.context, R.string.net_exception, messageDetailActivity.context, Toast.LENGTH_SHORT);
                    return;
                }
                return;
            case 1:
                messageDetailActivity.finish();
                return;
            case 2:
                if (!messageDetailActivity.hasNetwork()) {
                    // This uses the activity itself as the context, while action 0 uses the
                    // context field.
                    CommonUtils.showToastFromResource(messageDetailActivity, R.string.net_exception, messageDetailActivity, Toast.LENGTH_SHORT);
                    return;
                } else {
                    messageDetailActivity.showReplyInput(null);
                    return;
                }
            default:
                // Any action of 3 or more submits the comment.
                MessageDetailActivity.submitComment(messageDetailActivity);
                return;
        }
    }
}
