/*
 * Handles the server's reply to a note deletion for NoteListAdapter4 when kind is 0 and
 * NoteListAdapter2 otherwise. If HttpClient2 accepts the response and return_code is 0, it flags
 * the activity's notes as changed, removes the row at position and redraws. Any other return_code
 * shows a toast and sets that row's can_del_flag to "1". For kind 0 it also restores the adapter's
 * enabled flag on every outcome, stops a voice note that is playing and broadcasts a refresh
 * action. For other kinds, cancel and failure do nothing.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderNotesActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import app.audio.VoicePlayer;
import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class DeleteNoteCallback implements ResultCallback {
    public final int kind;
    final BaseAdapter adapter;
    /**
     * Index of the deleted row in the adapter's list, taken when the request was made.
     */
    final int position;

    public DeleteNoteCallback(BaseAdapter adapter, int position, int kind) {
        this.kind = kind;

        this.adapter = adapter;

        this.position = position;

    }

    @Override
    public final void onCancel() {
        switch (this.kind) {
            case 0: {
                ((NoteListAdapter4) this.adapter).enabled = true;
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void onFail(String message) {
        switch (this.kind) {
            case 0: {
                ((NoteListAdapter4) this.adapter).enabled = true;
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void onSuccess(String response) {
        switch (this.kind) {
            case 0: {
                NoteListAdapter4 adapter = (NoteListAdapter4) this.adapter;
                // Set before parsing, so a rejected response or a JSON error still leaves the
                // adapter enabled.
                adapter.enabled = true;
                if (HttpClient2.isSuccess(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A missing or null return_code ends handling with no toast and no change
                        // to the list.
                        if (!object.isNull("return_code")) {
                            if (object.optInt("return_code") == 0) {
                                adapter.activity.noteChanged = true;
                                // Skips removal when position is no longer inside the list. For
                                // example, with 3 items left, position 3 is not removed.
                                if (adapter.items.size() > 0 && adapter.items.size() > this.position) {
                                    adapter.items.remove(this.position);
                                }
                                // stop the voice note that may belong to the removed item
                                if (VoicePlayer.getInstance().mediaPlayer.isPlaying()) {
                                    // Writes the same -1 and "3" pair that
                                    // AudioPlayListener.onStop writes.
                                    adapter.playingPosition = -1;
                                    adapter.audioNoteType = "3";
                                    VoicePlayer.getInstance().stopAll();
                                }
                                // Broadcasts so that receivers registered for this action learn
                                // that a note was deleted.
                                Intent intent = new Intent("action_refrash_notes_delete");
                                adapter.activity.sendBroadcast(intent);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(R.string.isli_checked_undel, Toast.LENGTH_SHORT);
                                ((NotesEntity) adapter.items.get(this.position)).can_del_flag = "1";
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                    }
                } else {
                    ToastUtils.show(R.string.isli_del_fail, Toast.LENGTH_SHORT);
                }
                return;
            }
            default: {
                // Same flow without the enabled flag, voice stop or broadcast. The activity is
                // cast to ReaderNotesActivity to set noteChanged.
                NoteListAdapter2 adapter = (NoteListAdapter2) this.adapter;
                if (HttpClient2.isSuccess(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (!object.isNull("return_code")) {
                            if (object.optInt("return_code") == 0) {
                                ((ReaderNotesActivity) adapter.activity).noteChanged = true;
                                if (adapter.notes.size() > 0 && adapter.notes.size() > this.position) {
                                    adapter.notes.remove(this.position);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(R.string.isli_checked_undel, Toast.LENGTH_SHORT);
                                ((NotesEntity) adapter.notes.get(this.position)).can_del_flag = "1";
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                    }
                } else {
                    ToastUtils.show(R.string.isli_del_fail, Toast.LENGTH_SHORT);
                }
                return;
            }
        }
    }
}
