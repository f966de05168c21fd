/*
 * Combines four listener interfaces in one object, and each callback casts target or source to the
 * type it expects. onRefresh works with a NotesPagerAdapter target; onBubbleChanged, onStop and
 * onStart work with a NoteListAdapter target, and onStart also reads source as a NoteItemHolder5.
 * complete moves the ViewPager held in source to the page after index, so an instance works only
 * for the callbacks that match the objects it was built with.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.CompletionListener;
import com.lorvolin.mprepubreader.widgets.nomal.RefreshListener;
import app.audio.VoicePlayer;

final class PlaybackCallback implements CompletionListener, RefreshListener, AudioBubbleListener {
    public final int kind;
    final Object target;
    final Object source;
    final int index;

    public PlaybackCallback(int index, int kind, Object target, Object source) {
        this.kind = kind;
        this.target = target;
        this.source = source;
        this.index = index;
    }

    @Override
    public final void onRefresh() {
        Object target = this.target;
        // Nothing is shown when the notes list is null or holds a single note.
        if (((NotesPagerAdapter) target).notes != null && ((NotesPagerAdapter) target).notes.size() > 1) {
            Toast.makeText(((NotesPagerAdapter) target).context, R.string.next_alert, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBubbleChanged(AudioPlayBubble bubble) {
        ((NoteListAdapter) target).audioPlayer.stopAll();
    }

    @Override
    public final void onStop() {
        ((NoteListAdapter) target).position = -1;
    }

    @Override
    public final void complete() {
        // Both branches do the same thing, so kind does not change the result; with index 2 the
        // pager is set to item 3.
        int kind = this.kind;
        int index = this.index;
        Object source = this.source;
        // Moves the pager on to the page after the one that finished.
        switch (kind) {
            case 0:
                {
                    ViewPager pager = (ViewPager) (ViewGroup) source;
                    index++;
                    pager.setCurrentItem(index);
                    return;
                }
            default:
                {
                    ViewPager pager = (ViewPager) (ViewGroup) source;
                    index++;
                    pager.setCurrentItem(index);
                    return;
                }
        }
    }

    @Override
    public final void onStart() {
        NoteListAdapter adapter = (NoteListAdapter) this.target;
        // autoPlay is set to true only when it is false, so a player that already has it stays
        // unchanged.
        if (!adapter.audioPlayer.autoPlay) {
            VoicePlayer player = adapter.audioPlayer;
            AudioPlayBubble bubble = ((NoteItemHolder5) source).audioBubble;
            player.autoPlay = true;
        }
        // The stored position becomes this callback's index whether or not autoPlay changed.
        adapter.position = index;
    }
}
