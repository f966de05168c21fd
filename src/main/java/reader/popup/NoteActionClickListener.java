/*
 * Handles taps on the note popup's action views, with the action chosen by the kind fixed at
 * construction. Kind 0 stops the panel's audio view and toggles voice playback of the note's media
 * in the audio bubble. Kind 1 opens the cancel-collection popup for the note's id. Any other kind
 * builds a note mark, opens ReaderNotesActivity with it and the book licence, then dismisses the
 * notes popup.
 */
package reader.popup;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import app.audio.VoicePlayer;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.mprepubreader.activity.ReaderNotesActivity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

/**
 * Bound listener on note popup action row.
 * Dispatched by {@link #kind}.
 */
final class NoteActionClickListener implements View.OnClickListener {
    public final int kind;
    final NotePopupCallback holder;
    final NotesEntity note;

    public NoteActionClickListener(NotePopupCallback holder, NotesEntity note, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.note = note;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                this.holder.panel.audioView.stopPlaying();
                VoicePlayer.getInstance().togglePlay(this.holder.panel.audioPlayBubble,
                        this.note.note_media_path, 2);
                break;

            case 1:
                ReaderMenuController.showCancelCollectionPopup(this.holder.panel, this.note.note_id);
                break;

            default:
                PageInfoEntity info = this.holder.pageInfo;
                this.holder.panel.resetReadStatus();
                // The group is looked up by the holder's anchor x, so the mark starts at the
                // widest note's start CFI but ends at this note's own end CFI.
                NoteBaseEntity widestNote = info.getMaxRangeNote(info.getUserNoteGroupItem(this.holder.anchorX));
                NoteMarkEntity noteMark = new NoteMarkEntity();
                noteMark.endCFIStr = this.note.note_end_cfi;
                // Concatenating with an empty string turns a null start CFI into the text "null"
                // rather than leaving it null.
                noteMark.startCFIStr = widestNote.note_start_cfi + "";
                noteMark.text = this.note.note_source_content;
                ReaderMenuController self = this.holder.panel;
                Intent intent = new Intent(self.activity, ReaderNotesActivity.class);
                intent.putExtra("bookinfo", self.activity.getLicense());
                intent.putExtra("noteMark", (Parcelable) noteMark);
                // The result comes back to the activity under request code 4607.
                self.activity.startActivityForResult(intent, 4607);
                self.dismissNotesPopup();
        }
    }
}
