/*
 * Opens a note's multimedia content on click. The note's multi_content JSON is parsed with Gson,
 * and its multi list is handed to ShowIsliActivity, started from the owning adapter's activity.
 */
package com.lorvolin.mprepubreader.adapter;

import com.google.gson.Gson;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorvolin.mprepubreader.activity.ShowIsliActivity;
import com.lorvolin.mprepubreader.entity.IsliNoteEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import java.io.Serializable;

final class NoteClickListener4 implements View.OnClickListener {
    final NotesEntity note;
    final NoteListAdapter4 owner;

    NoteClickListener4(NoteListAdapter4 noteListAdapter4, NotesEntity notesEntity) {
        this.owner = noteListAdapter4;
        this.note = notesEntity;
    }

    @Override
    public final void onClick(View view) {
        // Notes with null or empty multi_content ignore the click.
        if (!TextUtils.isEmpty(this.note.multi_content)) {
            // Malformed JSON makes Gson throw JsonSyntaxException out of onClick.
            IsliNoteEntity.StatusBean.VersionsBean.TargetsBean.MultiContentBean multiContentBean = new Gson().fromJson(this.note.multi_content, IsliNoteEntity.StatusBean.VersionsBean.TargetsBean.MultiContentBean.class);
            Intent intent = new Intent(this.owner.activity, ShowIsliActivity.class);
            intent.putExtra("from", 4);
            // The cast throws ClassCastException if the list's runtime type is not Serializable.
            intent.putExtra("dataList", (Serializable) multiContentBean.getMulti_list());
            this.owner.activity.startActivity(intent);
        }
    }
}
