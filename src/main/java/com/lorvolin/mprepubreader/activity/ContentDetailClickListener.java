/*
 * Dispatches clicks on a content detail screen by a mode fixed per instance. The actions are
 * reload, close, a book-exists toast, opening the comment input, sending a comment, reporting, and
 * deleting; any mode above 9 dismisses the confirm dialog. Opening the comment input and reporting
 * both need a network connection first.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import app.util.ToastUtils;

final class ContentDetailClickListener implements View.OnClickListener {
    final ContentDetailActivity activity;
    public final int mode;

    public ContentDetailClickListener(ContentDetailActivity activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.loadContent();
                return;

            case 1:
                activity.finish();
                return;

            case 2:
                ToastUtils.show(R.string.book_existed, Toast.LENGTH_SHORT);
                return;

            case 3:
                throw null;

            case 4:
                throw null;

            case 5:
                break;

            case 6:
                // Without a network the comment input is not opened, and a toast says why.
                if (!activity.hasNetwork()) {
                    ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                    break;
                }
                activity.showCommentInput(null);
                break;

            case 7:
                ContentDetailActivity.sendComment(activity);
                return;

            case 8:
                if (ContentDetailActivity.checkNetwork(activity)) {
                    // The report dialog is bound to target type 3 and the club's mpId before it is
                    // shown.
                    activity.reportDialog.bindReportTarget(3, activity.club.mpId, null);
                    activity.reportDialog.show();
                } else {
                    ToastUtils.show(R.string.no_aviliable_network, Toast.LENGTH_SHORT);
                }
                // The report popup is dismissed whether or not the network check passed.
                activity.reportPopup.dismiss();
                return;

            case 9:
                activity.showDeleteDialog();
                return;

            default:
                activity.confirmDialog.dismiss();
                return;
        }
    }
}
