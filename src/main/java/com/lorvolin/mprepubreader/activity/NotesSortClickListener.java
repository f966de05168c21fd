/*
 * Handles the two entries of the notes sort popup: mode 0 switches NotesListActivity to chapter
 * order, and any other mode switches it to time order. A switch updates orderFlag, flips the
 * selected state of the two labels and requests the notes again. Tapping the order already in
 * effect only closes the popup.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

final class NotesSortClickListener implements View.OnClickListener {
    final NotesListActivity activity;
    final TextView chapterView;
    final PopupWindow popup;
    public final int mode;
    final TextView timeView;

    public NotesSortClickListener(final NotesListActivity activity, final TextView chapterView, final TextView timeView, final PopupWindow popup, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.chapterView = chapterView;
        this.timeView = timeView;
        this.popup = popup;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                // The reload is skipped when orderFlag already holds this order, so repeated taps
                // cause no new request.
                if (!"chapter".equals(activity.orderFlag)) {
                    chapterView.setSelected(true);
                    timeView.setSelected(false);
                    activity.orderFlag = "chapter";
                    activity.requestNotes(true);
                }
                popup.dismiss();
                return;
            }
            default: {
                if (!"time".equals(activity.orderFlag)) {
                    chapterView.setSelected(false);
                    timeView.setSelected(true);
                    activity.orderFlag = "time";
                    activity.requestNotes(true);
                }
                popup.dismiss();
                return;
            }
        }
    }
}
