package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.view.View;

/**
 * Click handler for the two ProgressDialog2 buttons: mode 0 is the cancel button and mode 1 the
 * confirm button.
 */
final class DialogButtonClickListener3 implements android.view.View.OnClickListener {

    public DialogButtonClickListener3(ProgressDialog2 owner, int mode) {
        this.mode = mode;
        dialog = owner;
    }

    public final void onClick(View view) {
        switch (mode) {
            // The confirm button calls cancelCallback first, then makes the progress views visible.
            default:
                if(dialog.cancelCallback != null)
                    dialog.cancelCallback.onCancel();
                dialog.progressView.setVisibility(View.VISIBLE);
                dialog.downloadText.setVisibility(View.VISIBLE);
                break;

            case 0:
                // a forced update may not be dismissed, so the app goes to the background instead
                if(dialog.updateInfo.forceUpdate)
                    ((Activity)dialog.context).moveTaskToBack(true);
                else
                    dialog.dismiss();
                break;
        }
    }

    public final int mode;
    final ProgressDialog2 dialog;
}
