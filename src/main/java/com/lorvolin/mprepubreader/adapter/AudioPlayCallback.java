/*
 * Relays one audio bubble's events to the list adapter that owns the row. onStart stores this
 * row's position in the adapter's playing-position field, onStop resets that field to -1, and
 * onBubbleChanged stops every playback on the adapter's audioPlayer. Each method casts adapter by
 * type, so the type given to the constructor must match the adapter passed with it.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

/**
 * type selects the adapter class: 0 is NoteListAdapter, 1 is NotesAdapter, and any other value is
 * StateListAdapter. A mismatched adapter throws ClassCastException.
 */
final class AudioPlayCallback implements AudioBubbleListener {
    public final int type;
    final BaseAdapter adapter;
    /**
     * Row index captured at construction and written into the adapter on every onStart.
     */
    final int position;

    public AudioPlayCallback(BaseAdapter adapter, int position, int type) {
        super();
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onBubbleChanged(AudioPlayBubble bubble) {
        switch (this.type) {
            case 0: {
                ((NoteListAdapter) this.adapter).audioPlayer.stopAll();
                return;
            }
            case 1: {
                ((NotesAdapter) this.adapter).audioPlayer.stopAll();
                return;
            }
            default: {
                ((StateListAdapter) this.adapter).audioPlayer.stopAll();
                return;
            }
        }
    }

    @Override
    public final void onStop() {
        switch (this.type) {
            case 0: {
                ((NoteListAdapter) this.adapter).position = -1;
                return;
            }
            case 1: {
                ((NotesAdapter) this.adapter).playingPosition = -1;
                return;
            }
            default: {
                ((StateListAdapter) this.adapter).playingPosition = -1;
                return;
            }
        }
    }

    @Override
    public final void onStart() {
        switch (this.type) {
            case 0: {
                ((NoteListAdapter) this.adapter).position = this.position;
                return;
            }
            case 1: {
                ((NotesAdapter) this.adapter).playingPosition = this.position;
                return;
            }
            default: {
                ((StateListAdapter) this.adapter).playingPosition = this.position;
                return;
            }
        }
    }
}
