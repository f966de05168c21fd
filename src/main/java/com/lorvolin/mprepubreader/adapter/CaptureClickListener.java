/*
 * Opens the code scanner activity from NotesPagerAdapter's context when a view is clicked. Every
 * branch, the default included, builds the same intent with the same two flags, so the kind value
 * does not change the outcome.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.view.View;

import com.lorvolin.codescanner.CaptureActivity;

final class CaptureClickListener implements View.OnClickListener {
    public final int kind;
    final NotesPagerAdapter notesPagerAdapter;

    public CaptureClickListener(NotesPagerAdapter notesPagerAdapter, int kind) {
        this.kind = kind;
        this.notesPagerAdapter = notesPagerAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // The context must be an Activity, because the intent carries no
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(this.notesPagerAdapter.context, CaptureActivity.class);
                // A scanner already in the stack is reused instead of a second one being opened.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.notesPagerAdapter.context.startActivity(intent);
                return;
            }
            case 1: {
                // Same intent and flags as kind 0, and the same holds for kinds 2, 3 and the
                // default below.
                Intent intent = new Intent(this.notesPagerAdapter.context, CaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.notesPagerAdapter.context.startActivity(intent);
                return;
            }
            case 2: {
                Intent intent = new Intent(this.notesPagerAdapter.context, CaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.notesPagerAdapter.context.startActivity(intent);
                return;
            }
            case 3: {
                Intent intent = new Intent(this.notesPagerAdapter.context, CaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.notesPagerAdapter.context.startActivity(intent);
                return;
            }
            default: {
                Intent intent = new Intent(this.notesPagerAdapter.context, CaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.notesPagerAdapter.context.startActivity(intent);
                return;
            }
        }
    }
}
