/*
 * Handles the result of each network request made from ContentDetailActivity, choosing its
 * behaviour from the action code fixed at construction. Code 0 loads the detail entry. Code 1
 * broadcasts a deletion and closes the screen. Code 2 reports a new note and reloads. Code 3
 * records read history. Code 4 saves the read-history record to the bookshelf store. Each callback
 * writes straight into the host's fields, such as loading, refreshReady, club and readHistory, and
 * calls its static load and bind helpers. The list's pull-to-refresh is completed here only once
 * both refreshReady and loadFinished are true.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.bookclub.BookClubApi;
import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

import org.json.JSONObject;

final class ContentDetailCallback implements ResultCallback {

    /**
     * Picks the branch in all three callbacks; any code outside 0 to 4 gets the same handling as
     * 1, because case 1 shares its label with default.
     */
    public final int action;
    final ContentDetailActivity activity;

    public ContentDetailCallback(ContentDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        // Cancelling the entry load (0) or the read-history save (4) shows nothing; the other
        // codes show the same failure toast that onFail uses.
        switch (action) {
            case 0:
                break;
            case 1:
            default:
                ToastUtils.show(R.string.delete_fail, Toast.LENGTH_SHORT);
                break;
            case 2:
                ToastUtils.show(R.string.add_note_fail, Toast.LENGTH_SHORT);
                break;
            case 3: {
                ToastUtils.show(R.string.get_book_fail, Toast.LENGTH_SHORT);
                break;
            }
            case 4: {
                break;
            }
        }
    }

    @Override
    public final void onFail(String msg) {
        switch (action) {
            case 0: {
                ContentDetailActivity host = activity;
                // Loading is cleared and refreshReady is set even on failure, so the check below
                // can still stop the refresh indicator.
                host.loading = false;
                host.refreshReady = true;
                // Completes the refresh only when loadFinished is also true; if it is still false,
                // the refresh is left running for a later completion.
                if (host.listView != null && host.refreshReady && host.loadFinished) {
                    host.listView.onRefreshComplete();
                }
                ToastUtils.show(msg);
                break;
            }
            case 1:
            default:
                ToastUtils.show(R.string.delete_fail, Toast.LENGTH_SHORT);
                break;
            case 2:
                ToastUtils.show(R.string.add_note_fail, Toast.LENGTH_SHORT);
                break;
            case 3: {
                ToastUtils.show(R.string.get_book_fail, Toast.LENGTH_SHORT);
                break;
            }
            case 4: {
                ContentDetailActivity host = activity;
                // A failed save marks the record with isUpdate 1 and stores it locally; the
                // updateDb broadcast is sent only when upsertEntity returns a value above zero.
                host.readHistory.isUpdate = 1;
                int sessionState = MPREpubReader.appState;
                if (host.bookshelfManager.upsertEntity(host.readHistory) > 0L) {
                    host.context.sendBroadcast(new Intent("updateDb"));
                }
                break;
            }
        }
    }

    @Override
    public final void onSuccess(String msg) {
        switch (action) {
            case 0: {
                ContentDetailActivity host = activity;
                host.loading = false;
                host.refreshReady = true;
                // An unsuccessful response skips the parsing and binding, but the refresh is still
                // completed below.
                if (HttpClient2.isSuccess(msg)) {
                    host.club = BookClubApi.parseBookClubEntry(msg);
                    // A contentType of 0 loads comments through loadComments; any other value uses
                    // loadUserComments.
                    if (host.club.contentType == 0) {
                        ContentDetailActivity.loadComments(host, true);
                    } else {
                        ContentDetailActivity.loadUserComments(host, true);
                    }
                    // The entry is bound unless takeOffFlag and offGoodReadable are both "1". In
                    // that case only defaultView is shown and the method returns before completing
                    // the refresh. Example: takeOffFlag "1" with offGoodReadable "0" still binds.
                    if (!"1".equals(host.club.book.takeOffFlag) || !"1".equals(host.club.book.offGoodReadable)) {
                        ContentDetailActivity.bindForward(host, host.club);
                        ContentDetailActivity.bindBookCover(host, host.club);
                        ContentDetailActivity.bindContentByType(host, host.club);
                        ContentDetailActivity.bindActions(host, host.club);
                        ContentDetailActivity.bindPraisePreview(host, host.club);
                    } else {
                        host.defaultView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                if (host.listView != null && host.refreshReady && host.loadFinished) {
                    host.listView.onRefreshComplete();
                }
                break;
            }
            case 1:
            default: {
                ContentDetailActivity host = activity;
                if (HttpClient2.isSuccess(msg)) {
                    // The confirmation dialog is dismissed before finish so it is not left showing
                    // over a finishing activity.
                    if (host.confirmDialog != null && host.confirmDialog.isShowing()) {
                        host.confirmDialog.dismiss();
                    }
                    // Broadcasts the host's list position with action_delete_item so a receiver
                    // can drop that row; an unsuccessful response does nothing at all.
                    Intent intent = new Intent();
                    intent.setAction("action_delete_item");
                    intent.putExtra("position", host.position);
                    host.sendBroadcast(intent);
                    host.finish();
                }
                break;
            }
            case 2: {
                ContentDetailActivity host = activity;
                if (HttpClient2.isSuccess(msg)) {
                    ToastUtils.show(R.string.add_note_success, Toast.LENGTH_SHORT);
                    // Reloads the content so the new note appears; any non-success reply shows the
                    // failure toast instead.
                    host.loadContent();
                } else {
                    ToastUtils.show(R.string.add_note_fail, Toast.LENGTH_SHORT);
                }
                break;
            }
            case 3: {
                ContentDetailActivity host = activity;
                if (HttpClient2.isSuccess(msg)) {
                    // Records read history for the current club entry and then confirms with a
                    // toast.
                    ContentDetailActivity.recordReadHistory(host, host.club);
                    ToastUtils.show(R.string.get_add_book_success, Toast.LENGTH_SHORT);
                }
                break;
            }
            case 4: {
                ContentDetailActivity host = activity;
                if (HttpClient2.isSuccess(msg)) {
                    // Success clears isUpdate to 0 before the local save, while failure sets it to
                    // 1 and saves nothing in this callback.
                    host.readHistory.isUpdate = 0;
                    if (!TextUtils.isEmpty(msg)) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(msg);
                            // The response's status field is taken as the read-history id; an
                            // empty value keeps the id already stored.
                            String hisId = object.optString("status");
                            if (!TextUtils.isEmpty(hisId)) {
                                host.readHistory.readHostotyId = hisId;
                            }
                            // The application's needUpdateService flag is cleared before
                            // broadcasting, so updateService is sent only once per time the flag
                            // is set.
                            if (MPREpubReader.getInstance().needUpdateService) {
                                MPREpubReader.getInstance().needUpdateService = false;
                                Intent stateIntent = new Intent("updateService");
                                host.context.sendBroadcast(stateIntent);
                            }
                            host.bookshelfManager.upsertEntity(host.readHistory);
                            // The refresh broadcast carries the club's mpId so listeners can
                            // redraw that item; after it, the save button switches to its success
                            // drawable.
                            Intent refreshIntent = new Intent("action_refresh_item");
                            refreshIntent.putExtra("id", host.club.mpId);
                            host.context.sendBroadcast(refreshIntent);
                            host.saveImg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_save_success, 0, 0);
                            ToastUtils.show(R.string.add_book_to_self_success, Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    host.readHistory.isUpdate = 1;
                }
                break;
            }
        }
    }
}
