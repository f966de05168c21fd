/*
 * Text watcher that marks the note as a text note and shows the delete control once the note field
 * holds non-blank text.
 */
package com.lorvolin.mprepubreader.note;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class NoteTextWatcher implements TextWatcher {
    final AddNoteActivity activity;

    NoteTextWatcher(AddNoteActivity addNoteActivity) {
        this.activity = addNoteActivity;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        AddNoteActivity addNoteActivity = this.activity;
        // Trimming means whitespace-only input does not count; emptying the field later leaves
        // mediaType and the delete control unchanged.
        if (addNoteActivity.noteContent.getText().toString().trim().length() > 0) {
            addNoteActivity.mediaType = "1";
            addNoteActivity.noteDel.setVisibility(View.VISIBLE);
        }
    }
}
