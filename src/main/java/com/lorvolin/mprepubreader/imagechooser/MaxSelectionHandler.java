/*
 * Shows the over-limit toast when it receives message 0; the Toast is created once, with the limit
 * in its text, and stored on the activity, so later messages reuse it.
 */
package com.lorvolin.mprepubreader.imagechooser;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class MaxSelectionHandler extends Handler {
    final ImageChooseGridActivity activity;

    MaxSelectionHandler(ImageChooseGridActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
          case 0:
            if (this.activity.toast
                == null) {
                this.activity.toast = Toast.makeText(this.activity,
                        "最多只能选择" + this.activity.selectionLimit + "张图片", Toast.LENGTH_SHORT);
            }

            this.activity.toast.show();
        }

    }
}
