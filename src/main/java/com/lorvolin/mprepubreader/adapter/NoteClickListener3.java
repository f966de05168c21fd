/*
 * Handles clicks on note-list rows for a NoteListAdapter, reading that adapter's context and
 * userId fields directly. The action code fixed at construction picks the behaviour, so one class
 * serves several views of the same note.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.activity.PlayGifImgActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;

final class NoteClickListener3 implements View.OnClickListener {
    public final int action;
    final NoteListAdapter owner;
    final NotesEntity note;

    public NoteClickListener3(NoteListAdapter noteListAdapter, NotesEntity note, int action) {
        this.action = action;
        this.owner = noteListAdapter;
        this.note = note;
    }

    /**
     * Action 0 opens UserInfoActivity when the note's author is the adapter's user, and otherwise
     * opens ContactInfoActivity with a userId extra; user_id must be non-null. Any other action
     * opens PlayGifImgActivity with the note's media path as url, printing and swallowing any
     * exception.
     */
    @Override
    public final void onClick(View v) {
        int action = this.action;
        NoteListAdapter noteListAdapter = this.owner;
        NoteBaseEntity noteBaseEntity = this.note;
        switch(action) {
            default: {
                try {
                    Intent intent = new Intent(noteListAdapter.context, PlayGifImgActivity.class);
                    intent.putExtra("url", noteBaseEntity.note_media_path);
                    noteListAdapter.context.startActivity(intent);
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 0: {
                Intent intent;
                if(noteBaseEntity.user_id.equals(noteListAdapter.userId)) {
                    intent = new Intent(noteListAdapter.context, UserInfoActivity.class);
                }
                else {
                    intent = new Intent(noteListAdapter.context, ContactInfoActivity.class);
                    intent.putExtra("userId", noteBaseEntity.user_id);
                }

                noteListAdapter.context.startActivity(intent);
                return;
            }
        }
    }
}
