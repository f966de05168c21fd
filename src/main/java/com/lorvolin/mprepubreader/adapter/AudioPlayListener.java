/*
 * Keeps a note adapter's record of the playing row in step with an audio bubble's events. It works
 * on NoteListAdapter4 when kind is 0 and on NoteListAdapter2 otherwise. onStart writes this row's
 * position and media path, and onStop writes -1 and "3", the same pair DeleteNoteCallback writes
 * when it stops playback. onBubbleChanged does not touch the adapter; it only stops the shared
 * VoicePlayer.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

import app.audio.VoicePlayer;

final class AudioPlayListener implements AudioBubbleListener {
    public final int kind;
    final BaseAdapter adapter;
    final VoicePlayer player;

    final int position;
    final NotesEntity entity;

    public AudioPlayListener(BaseAdapter adapter, VoicePlayer voicePlayer, int n, NotesEntity notesEntity, int kind) {
        this.kind = kind;

        this.adapter = adapter;

        this.player = voicePlayer;

        this.position = n;

        this.entity = notesEntity;

    }

    @Override
    public final void onBubbleChanged(AudioPlayBubble audioPlayBubble) {
        // Any change of bubble stops every playback through the player, not only this row's.
        this.player.stopAll();
    }

    @Override
    public final void onStop() {
        switch (this.kind) {
            case 0: {
                ((NoteListAdapter4)this.adapter).playingPosition = -1;
                ((NoteListAdapter4)this.adapter).audioNoteType = "3";
                return;
            }
            default: {
                ((NoteListAdapter2)this.adapter).playingPosition = -1;
                ((NoteListAdapter2)this.adapter).playingPath = "3";
                return;
            }
        }
    }

    @Override
    public final void onStart() {
        switch (this.kind) {
            case 0: {
                ((NoteListAdapter4)this.adapter).playingPosition = this.position;
                ((NoteListAdapter4)this.adapter).audioNoteType = this.entity.note_media_path;
                return;
            }
            default: {
                ((NoteListAdapter2)this.adapter).playingPosition = this.position;
                ((NoteListAdapter2)this.adapter).playingPath = this.entity.note_media_path;
                return;
            }
        }
    }
}
