/*
 * Handles clicks on a reply row for ReplyAdapter, using the row's ReplayNoteEntity and a mode set
 * at construction. Mode 0 opens a profile: the user's own page when the reply's user_id matches
 * the adapter's userId, or else a contact page for that id. Any other mode either posts a request
 * to delete the comment or, when the adapter's deleteMode is true, closes the reply input.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.settings.AppEnvironment;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.activity.ReplayNoteListActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.ReplayNoteEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;

import http.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

final class ReplyClickListener implements View.OnClickListener {
    public final int mode;
    final ReplyAdapter adapter;
    final ReplayNoteEntity note;

    public ReplyClickListener(final ReplyAdapter adapter, final ReplayNoteEntity note, final int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.note = note;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0 -> {
                Intent intent;
                if (note.user_id.equals(adapter.userId)) {
                    intent = new Intent(adapter.context, UserInfoActivity.class);
                } else {
                    intent = new Intent(adapter.context, ContactInfoActivity.class);
                    intent.putExtra("userId", note.user_id);
                }
                adapter.context.startActivity(intent);
            }
            default -> {
                // With deleteMode false, the request body names the current user, the note and the
                // comment. A JSONException is only printed, so the request still goes out with the
                // fields added before it. The endpoint is the server URL joined with the given
                // key, and OperationCallback in mode 3 receives the response.
                if (!this.adapter.deleteMode) {
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id", this.adapter.userId);
                        jsonObject.put("p_version", "1");
                        jsonObject.put("note_id", this.note.note_id);
                        jsonObject.put("del_note_comment_id", this.note.comment_id);
                    } catch (final JSONException ex) {
                        ex.printStackTrace();
                    }
                    HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.note.delreplay"), jsonObject.toString(), new OperationCallback(this, 3));
                } else {
                    // The service is looked up by its string name, and the activity is cast from
                    // the adapter's context, so that context must be a ReplayNoteListActivity. The
                    // keyboard is hidden only when a view has focus, using flag 2,
                    // HIDE_NOT_ALWAYS; the input layout is hidden and replying is cleared either
                    // way.
                    final InputMethodManager inputMethodManager = (InputMethodManager) ((ReplayNoteListActivity) this.adapter.context).getSystemService("input_method");
                    if (inputMethodManager != null && ((ReplayNoteListActivity) this.adapter.context).getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(((ReplayNoteListActivity) this.adapter.context).getCurrentFocus().getWindowToken(), 2);
                    }
                    ((ReplayNoteListActivity) this.adapter.context).hideInputLayout();
                    this.adapter.setReplying(false);
                }
            }
        }
    }
}
