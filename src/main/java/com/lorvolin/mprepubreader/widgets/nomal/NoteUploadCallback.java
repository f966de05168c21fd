/*
 * Result callback for requests made from an AudioView, where kind 0 handles a note upload and any
 * other kind handles a share request. For kind 0 a failed request or a server-reported failure
 * saves the note locally through sessionTracker when there is one, and every outcome except cancel
 * sends message 101 to the view's handler. The share kind only shows toasts and, on success,
 * broadcasts action_refresh_all.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Intent;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

final class NoteUploadCallback implements ResultCallback {
    public final int kind;
    final AudioView view;

    public NoteUploadCallback(AudioView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onCancel() {
        // A cancelled note upload is silent, while a cancelled share shows the share failure
        // toast.
        switch(kind) {
            case 0:
                return;
            default:
                ToastUtils.show(R.string.share_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onFail(String msg) {
        switch(kind) {
            case 0:
                NotesEntity entity = AudioView.buildNoteEntity(view);
                if (view.sessionTracker != null) {
                    view.sessionTracker.save(entity);
                }
                ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
                view.handler.sendEmptyMessage(101);
                return;
            default:
                ToastUtils.show(R.string.share_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onSuccess(String response) {
        int kind = this.kind;
        AudioView view = this.view;
        switch (kind) {
            case 0:
                // On success two broadcasts go out, the first carrying the book id and change "1".
                if (HttpClient2.isSuccess(response)) {
                    Intent intent = new Intent("action_refresh_some");
                    intent.putExtra("bookid", view.license.bookId);
                    intent.putExtra("change", "1");
                    view.context.sendBroadcast(intent);
                    view.context.sendBroadcast(new Intent("action_refresh_mine"));
                    String status;
                    // A status missing from the response or unparseable JSON leaves status empty,
                    // and that empty status is what submitReview gets.
                    try {
                        status = new JSONObject(response).optString("status");
                    } catch (JSONException err) {
                        err.printStackTrace();
                        status = "";
                    }

                    if (view.shareCheck.isChecked()) {
                        AudioView.submitReview(view, status);
                    } else {
                        ToastUtils.show(R.string.upload_ok, Toast.LENGTH_SHORT);
                    }

                    // Message 103 goes before resetRecording, and 101 follows after the branch in
                    // both the success and the server-failure case.
                    view.handler.sendEmptyMessage(103);
                    view.resetRecording();
                } else {
                    NotesEntity entity = AudioView.buildNoteEntity(view);
                    if (view.sessionTracker != null) {
                        view.sessionTracker.save(entity);
                    }
                    ToastUtils.show(R.string.upload_fail, Toast.LENGTH_SHORT);
                }
                view.handler.sendEmptyMessage(101);
                break;
            default:
                if (HttpClient2.isSuccess(response)) {
                    ToastUtils.show(R.string.share_suc, Toast.LENGTH_SHORT);
                    Intent intent = new Intent("action_refresh_all");
                    view.context.sendBroadcast(intent);
                } else {
                    ToastUtils.show(R.string.share_fail, Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
