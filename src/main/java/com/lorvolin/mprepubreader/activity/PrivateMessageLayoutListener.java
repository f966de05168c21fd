/*
 * Layout listener for the private message screen that watches the window's visible height and
 * moves the message list to its last entry when that height changes.
 */
package com.lorvolin.mprepubreader.activity;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.lorvolin.mprepubreader.adapter.PrivateMessageAdapter;

final class PrivateMessageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PrivateMessageActivity activity;

    PrivateMessageLayoutListener(PrivateMessageActivity privateMessageActivity) {
        this.activity = privateMessageActivity;
    }

    @Override
    public final void onGlobalLayout() {
        Rect r = new Rect();
        this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // On the first pass with autoScroll set, the current height becomes the baseline kept in
        // messageCount.
        if (this.activity.autoScroll) {
            this.activity.messageCount = r.bottom - r.top;
            this.activity.autoScroll = false;
        }
        // Once per change of the visible height, scroll to the last message.
        if (r.bottom - r.top != this.activity.messageCount) {
            // With a baseline of 1800 and a new height of 1000, the list scrolls once, and later
            // layouts at 1000 do nothing until the height returns to 1800. A list with one message
            // or fewer is not scrolled.
            if (!this.activity.isSending) {
                PrivateMessageAdapter adapter = this.activity.messageAdapter;
                if (adapter != null && adapter.getCount() > 1) {
                    this.activity.messageList.setSelection(this.activity.messageAdapter.getCount() - 1);
                }
                this.activity.isSending = true;
            }
        } else {
            this.activity.isSending = false;
        }
    }
}
