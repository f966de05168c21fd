/*
 * Passes every checked-state change straight to the panel's setNoteShow: checked shows notes,
 * unchecked hides them.
 */
package reader.popup;

import android.widget.CompoundButton;

/** Forwards the checked state to the panel's note visibility. */
final class NoteCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ReaderMenuController panel;

    NoteCheckedListener(ReaderMenuController panel) {
        this.panel = panel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.panel.setNoteShow(true);
        } else {
            this.panel.setNoteShow(false);
        }
    }
}
