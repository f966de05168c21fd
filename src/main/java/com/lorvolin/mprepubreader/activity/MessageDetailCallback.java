/*
 * Handles HTTP results on the message detail screen, with the mode naming one of three requests.
 * Mode 0 is a save that reloads the note or item details on success. Mode 1 loads the book club
 * entry, binds it to the views, and ends the loading and pull-to-refresh state. Any other mode is
 * a reply that reloads the note and its comments. The callback writes the activity's loading flag
 * and bookClub directly and reads its refreshRequested and loadFinished flags.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.Toast;

import app.bookclub.BookClubApi;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import http.HttpClient2;
import http.ResultCallback;

final class MessageDetailCallback implements ResultCallback {
    final MessageDetailActivity activity;
    public final int mode;

    public MessageDetailCallback(MessageDetailActivity activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        switch (mode) {
            case 0: {
                CommonUtils.showToastFromResource(activity.context, R.string.save_fail, activity.context, Toast.LENGTH_SHORT);
                return;
            }

            // Cancelling the detail load or the reply shows nothing; only the save request reports
            // cancellation.
            default:
        }
    }

    @Override
    public final void onFail(String error) {
        switch (mode) {
            case 0: {
                CommonUtils.showToastFromResource(activity.context, R.string.save_fail, activity.context, Toast.LENGTH_SHORT);
                return;
            }

            case 1:
                // On failure the loading state and spinner are cleared first, then the server's
                // error text is shown as it is.
                activity.loading = false;
                if (activity.loadingLayout != null) activity.loadingLayout.setVisibility(View.GONE);
                // The refresh animation ends only when a refresh was requested and loading had
                // finished; otherwise the list is left alone.
                if (activity.listView != null && activity.refreshRequested && activity.loadFinished) {
                    activity.listView.onRefreshComplete();
                }
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                return;

            default:
                CommonUtils.showToastFromResource(activity, R.string.repaly_note_fail, activity.context, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onSuccess(String result) {
        switch (mode) {
            case 0:
                if (HttpClient2.isSuccess(result)) {
                    // A non-null noteId picks the note detail reload; otherwise the item detail is
                    // reloaded.
                    if (activity.noteId != null) {
                        activity.loadNoteDetail();
                    } else {
                        activity.loadMpDetail();
                    }
                } else {
                    CommonUtils.showToastFromResource(activity.context, R.string.save_fail, activity.context, Toast.LENGTH_SHORT);
                }
                return;

            case 1:
                activity.loading = false;
                if (activity.loadingLayout != null) activity.loadingLayout.setVisibility(View.GONE);
                if (HttpClient2.isSuccess(result)) {
                    // The parsed entry is kept on the activity, so the binding helpers below and
                    // later code all see the same object.
                    activity.bookClub = BookClubApi.parseBookClubEntry(result);
                    // Content is bound unless both takeOffFlag and offGoodReadable equal "1". For
                    // example, "1" and "0" still binds, while "1" and "1" shows the default view
                    // and returns before the refresh is ended.
                    if (!"1".equals(activity.bookClub.book.takeOffFlag) || !"1".equals(activity.bookClub.book.offGoodReadable)) {
                        MessageDetailActivity.bindOwnerInfo(activity, activity.bookClub);
                        MessageDetailActivity.bindBookCover(activity, activity.bookClub);
                        MessageDetailActivity.bindContentByType(activity, activity.bookClub);
                        MessageDetailActivity.bindActions(activity, activity.bookClub);
                        MessageDetailActivity.bindPraiseIcons(activity, activity.bookClub);
                    } else {
                        activity.defaultView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // This also runs for unsuccessful results, so the refresh state ends even when
                // nothing was bound.
                if (activity.listView != null && activity.refreshRequested && activity.loadFinished) {
                    activity.listView.onRefreshComplete();
                }
                return;

            default:
                if (HttpClient2.isSuccess(result)) {
                    activity.loadNoteDetail();
                    // A successful reply reloads both the note and its comments; true is passed to
                    // the comment load.
                    activity.loadNoteComments(true);
                } else {
                    CommonUtils.showToastFromResource(activity, R.string.repaly_note_fail, activity.context, Toast.LENGTH_SHORT);
                }
        }
    }
}
