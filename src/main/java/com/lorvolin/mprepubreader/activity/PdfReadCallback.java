/*
 * Handles the outcomes of PDFReadActivity's network requests, with action choosing which request a
 * callback belongs to. For action 0 (reading-history sync) the activity's readHistory is flagged
 * as synced (isUpdate 0) or pending (isUpdate 1), saved through historyDao, and broadcasts
 * announce the change. For action 1 (note lookup) the reply's versions and targets are turned into
 * NotesEntity objects: with none found AddNoteActivity is started, otherwise the first note is
 * opened. Action 2 ignores success, and any other action fills the reader and buyer counts into
 * limitFreeView.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.IsliNoteEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.note.AddNoteActivity;

import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PdfReadCallback implements ResultCallback {
    final PDFReadActivity activity;
    public final int action;
    
    public PdfReadCallback(final PDFReadActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        // Only action 1 reacts to cancellation; an interrupted history sync leaves readHistory
        // unchanged.
        switch (action) {
            case 1: {
                this.activity.showToast(R.string.request_fail);
            }
        }
    }

    @Override
    public final void onFail(final String s) {
        switch (action) {
            case 0: {
                this.activity.readHistory.isUpdate = 1;
                this.activity.readHistory.isFolderUpdate = 0;
                if (this.activity.historyDao.upsertEntity(this.activity.readHistory) > 0L) {
                    this.activity.sendBroadcast(new Intent("updateDb"));
                }
                return;
            }
            case 1: {
                this.activity.showToast(R.string.request_fail);
            }
        }
    }

    @Override
    public final void onSuccess(final String s) {
        switch (action) {
            case 0: {
                // An empty reply only shows service_return_fail; the history record is neither
                // changed nor saved.
                if (!TextUtils.isEmpty(s)) {
                    if (HttpClient2.isSuccess(s)) {
                        this.activity.readHistory.isUpdate = 0;
                        this.activity.readHistory.isFolderUpdate = 0;
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                // The reply's "status" value is taken as the history id and stored
                                // only when non-empty, so a blank value keeps any id already held.
                                final String historyId = new JSONObject(s).optString("status");
                                if (!TextUtils.isEmpty(historyId)) {
                                    this.activity.readHistory.readHostotyId = historyId;
                                }
                                // If the reply cannot be parsed, the flags above are already
                                // changed on the object but the upsert and broadcasts are skipped.
                                if (this.activity.historyDao.upsertEntity(this.activity.readHistory) > 0L) {
                                    this.activity.sendBroadcast(new Intent("updateDb"));
                                    this.activity.sendBroadcast(new Intent("updateService"));
                                }
                            }
                            catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                        return;
                    }
                    // A non-empty reply that is not a success is handled like a failure: the
                    // record is marked pending and saved, and this time both "updateDb" and
                    // "updateService" are broadcast.
                    this.activity.readHistory.isUpdate = 1;
                    this.activity.readHistory.isFolderUpdate = 0;
                    if (this.activity.historyDao.upsertEntity(this.activity.readHistory) > 0L) {
                        this.activity.sendBroadcast(new Intent("updateDb"));
                        this.activity.sendBroadcast(new Intent("updateService"));
                    }
                    return;
                }
                ToastUtils.show(R.string.service_return_fail, Toast.LENGTH_SHORT);
                return;
            }
            case 1: {
                if (HttpClient2.isSuccess(s)) {
                    final List<NotesEntity> notes;
                    if (TextUtils.isEmpty(s)) {
                        notes = null;
                    } else {
                        final ArrayList<NotesEntity> versionNotes = new ArrayList<>();
                        final ArrayList<NotesEntity> allNotes = new ArrayList<>();
                        try {
                            // Expected shape:
                            // {"status":{"versions":[{"version_code","version_name","targets":[...]}]}}.
                            // A missing "status" makes optJSONObject return null and the next call
                            // throw; a version without version_code or version_name throws in
                            // getString. Either way the catch keeps the notes gathered so far.
                            final JSONArray versions = new JSONObject(s).optJSONObject("status").optJSONArray("versions");
                            if (versions != null) {
                                for (int i = 0; i < versions.length(); i++) {
                                    final String versionCode = versions.optJSONObject(i).getString("version_code");
                                    final String versionName = versions.optJSONObject(i).getString("version_name");
                                    final JSONArray targets = versions.optJSONObject(i).optJSONArray("targets");
                                    // versionNotes is emptied for each version and then appended
                                    // to allNotes, so allNotes ends up with the targets of all
                                    // versions, in reply order.
                                    versionNotes.clear();
                                    // A version without "targets" makes targets null here; it has
                                    // no notes, so it is skipped.
                                    if (targets == null) {
                                        continue;
                                    }
                                    for (int j = 0; j < targets.length(); j++) {
                                        final NotesEntity entity = new NotesEntity();
                                        final JSONObject target = targets.optJSONObject(j);
                                        entity.note_type = target.optString("target_type");
                                        entity.note_id = target.optString("target_id");
                                        entity.user_id = target.optString("user_id");
                                        entity.is_remote = target.optString("is_remote");
                                        entity.h5_url = target.optString("h5_url");
                                        // Content, book and CFI fields are set to empty strings
                                        // rather than read from the target.
                                        entity.content_id = "";
                                        entity.book_id = "";
                                        entity.book_name = "";
                                        entity.book_author = "";
                                        entity.note_source_content = target.optString("target_source_content");
                                        entity.note_text_content = target.optString("target_content");
                                        // The media path gets the same "target_content" value as
                                        // the text content.
                                        entity.note_media_path = target.optString("target_content");
                                        entity.update_time = target.optString("link_time");
                                        entity.user_logo_url = target.optString("user_logo_url");
                                        entity.user_nick_name = target.optString("user_nickname");
                                        entity.m3u8_path = target.optString("m3u8_path");
                                        entity.m3u8_video_size = target.optString("m3u8_video_size");
                                        entity.note_end_cfi = "";
                                        entity.note_start_cfi = "";
                                        entity.note_media_cover = target.optString("target_cover_image");
                                        entity.note_media_length = target.optString("target_duration");
                                        entity.can_del_flag = target.optString("can_del_flag");
                                        entity.spackTime = target.optString("note_media_duration");
                                        entity.versionName = versionName;
                                        entity.versionCode = versionCode;
                                        versionNotes.add(entity);
                                    }
                                    allNotes.addAll(versionNotes);
                                }
                            }
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // After a parse error, notes holds only the entries added before it; this
                        // can be empty, which leads to the add-note screen below.
                        notes = allNotes;
                    }
                    // With no notes, AddNoteActivity is started with the activity's license as
                    // "bookinfo" and currentNote as "noteMark"; the cast means currentNote must be
                    // Parcelable.
                    if (notes == null || notes.size() <= 0) {
                        final Intent intent = new Intent(this.activity, AddNoteActivity.class);
                        intent.putExtra("bookinfo", this.activity.license);
                        if (this.activity.currentNote.isliCode != null) {
                            Log.e("ttt", "curEntity.isliCode" + this.activity.currentNote.isliCode);
                        }
                        intent.putExtra("noteMark", (Parcelable)this.activity.currentNote);
                        this.activity.startActivity(intent);
                        return;
                    }
                    // The first parsed note is opened, together with the whole reply read by Gson
                    // into an IsliNoteEntity.
                    final IsliNoteEntity isliNote = new Gson().fromJson(s, IsliNoteEntity.class);
                    this.activity.openNote(notes.get(0), isliNote);
                    return;
                }
                this.activity.showToast(R.string.request_fail);
                return;
            }
            case 2: {
                return;
            }
            default: {
                if (HttpClient2.isSuccess(s)) {
                    try {
                        // The counts are shown as "count + label"; a reading_count of "12" becomes
                        // "12" followed by the readers label. A missing key throws a
                        // JSONException, which leaves both labels as they were, and a non-success
                        // reply changes nothing.
                        final JSONObject jsonObject = new JSONObject(s).getJSONObject("status");
                        final String string = jsonObject.getString("reading_count");
                        final String string2 = jsonObject.getString("order_count");
                        ((TextView)this.activity.limitFreeView.findViewById(R.id.limite_free_readers)).setText(string + this.activity.getString(R.string.reader_limite_free_readers_label));
                        ((TextView)this.activity.limitFreeView.findViewById(R.id.limite_free_buier)).setText(string2 + this.activity.getString(R.string.reader_limite_free_buier_label));
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
