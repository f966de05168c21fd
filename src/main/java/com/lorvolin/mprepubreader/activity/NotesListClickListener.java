/*
 * Handles the buttons of the cancel-note popup on the notes list. Action 0 asks the server to
 * delete the current note, sending user id, note id and protocol version, with the reply going to
 * an ActivityCallback of type 16. If the note has no id, it shows a no-data toast instead. Actions
 * 0, 1 and 2 all dismiss the popup, and other actions do nothing.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.TextUtils;
import android.view.View;

import com.lorvolin.mprepubreader.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;

final class NotesListClickListener implements View.OnClickListener {
    public final int action;
    final NotesListActivity activity;

    public NotesListClickListener(final NotesListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {

                if (!TextUtils.isEmpty(activity.currentNote.note_id)) {
                    String note_id = activity.currentNote.note_id;
                    JSONObject cancelJson = new JSONObject();
                    try {
                        // 用户id
                        cancelJson.put("user_id", AppPrefs.getInstance().getUserId());
                        // 笔记编号
                        cancelJson.put("note_id", note_id);
                        // 协议版本
                        cancelJson.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    NoteJsonParser.requestDeleteNote(cancelJson, new ActivityCallback(activity, 16));
                } else {
                    activity.showToast(R.string.no_datas);
                }

                activity.cancelCollectionPopup.dismiss();

                break;
            }

            case 1: {
                activity.cancelCollectionPopup.dismiss();

                break;
            }

            case 2: {
                activity.cancelCollectionPopup.dismiss();

                break;
            }

            default: {
                break;
            }
        }
    }
}
