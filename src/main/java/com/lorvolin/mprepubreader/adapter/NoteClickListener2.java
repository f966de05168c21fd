/*
 * Handles a click on one note row of a NoteListAdapter2 by removing the note at its position. It
 * calls removeFromIsli when the owner's mode is "ISLI" and deleteNote otherwise.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;

final class NoteClickListener2 implements View.OnClickListener {

    final NoteListAdapter2 owner;
    public final int mode;
    final int position;

    public NoteClickListener2(NoteListAdapter2 owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 and every other value take the same path, so the owner's mode string alone picks
        // the action; that string must be non-null at click time.
        switch (mode) {
            case 0:
                if (this.owner.mode.equals("ISLI")) {
                    NoteListAdapter2.removeFromIsli(this.owner, this.position);
                    return;
                } else {
                    NoteListAdapter2.deleteNote(this.owner, this.position);
                    return;
                }
            default:
                if (this.owner.mode.equals("ISLI")) {
                    NoteListAdapter2.removeFromIsli(this.owner, this.position);
                    return;
                } else {
                    NoteListAdapter2.deleteNote(this.owner, this.position);
                    return;
                }
        }
    }
}
