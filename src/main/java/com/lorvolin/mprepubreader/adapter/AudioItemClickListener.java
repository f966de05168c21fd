/*
 * Starts or stops a note's voice playback when its audio view is clicked, for NoteListAdapter4
 * when kind is 0 and NoteListAdapter2 otherwise. Before toggling, it records the row position and
 * media path on the adapter, the same fields AudioPlayListener writes on start and resets on stop.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.entity.NotesEntity;

import app.audio.VoicePlayer;

final class AudioItemClickListener implements View.OnClickListener {
    public final int kind;
    final BaseAdapter adapter;
    final VoicePlayer player;

    final Object payload;

    final int position;
    final NotesEntity entity;

    public AudioItemClickListener(BaseAdapter adapter, int n, NotesEntity notesEntity, VoicePlayer voicePlayer, Object viewHolder, int kind) {
        this.kind = kind;

        this.adapter = adapter;

        this.position = n;

        this.entity = notesEntity;

        this.player = voicePlayer;

        this.payload = viewHolder;

    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ((NoteListAdapter4)this.adapter).playingPosition = this.position;
                // The chained assignment stores the media path on the adapter and reuses the same
                // value for the player call.
                String path = ((NoteListAdapter4)this.adapter).audioNoteType = this.entity.note_media_path;
                // Passes the clicked row's bubble, taken from its holder, to the shared player
                // together with the row position.
                this.player.togglePlay(((NoteViewHolder)this.payload).audioBubble, path, this.position);
                return;
            }
            default: {
                ((NoteListAdapter2)this.adapter).playingPosition = this.position;
                String path = ((NoteListAdapter2)this.adapter).playingPath = this.entity.note_media_path;
                this.player.togglePlay(((NoteItemHolder)this.payload).audioBubble, path, this.position);
                return;
            }
        }
    }
}
