/*
 * Forwards a progress refresh to NotesPagerAdapter by sending an empty message 1 to its handler.
 * The work then runs on that handler's looper instead of the caller's thread.
 */
package com.lorvolin.mprepubreader.adapter;

import com.lorvolin.mprepubreader.widgets.nomal.ProgressListener;

final class PlaybackHandlerListener implements ProgressListener {
    final NotesPagerAdapter notesPagerAdapter;

    PlaybackHandlerListener(NotesPagerAdapter notesPagerAdapter) {
        this.notesPagerAdapter = notesPagerAdapter;
    }

    @Override
    public final void refresh() {
        this.notesPagerAdapter.handler.sendEmptyMessage(1);
    }
}
