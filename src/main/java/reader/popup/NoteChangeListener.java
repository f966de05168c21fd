/*
 * Callback that NoteManager invokes after parseNotes replaces the stored notes.
 */
package reader.popup;

public interface NoteChangeListener {
    void onNotesChanged();
}
