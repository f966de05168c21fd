/*
 * Handles the buttons on an account search screen. Mode 0 closes the screen, and any other mode
 * runs a search for the typed keyword starting from a reset page index.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.Toast;

import app.note.parser.NoteJsonParser;
import com.lorvolin.mprepubreader.R;

final class SearchAttentionClickListener implements View.OnClickListener {
    final SearchAttentionActivity activity;
    public final int mode;

    public SearchAttentionClickListener(SearchAttentionActivity activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.finish();
                return;

            default:
                // The keyword is trimmed and stored on the activity. Input of only spaces counts
                // as empty and shows a toast instead of searching.
                activity.keyword = activity.searchEdit.getText().toString().trim();
                if (activity.keyword.equals("")) {
                    Toast.makeText(activity, R.string.input_keywork, Toast.LENGTH_SHORT).show();
                } else {
                    // resetPageIndex runs before pageIndex is read for the request parameters.
                    SearchAttentionActivity.resetPageIndex(activity);
                    String keyword = activity.keyword;
                    // The parameters are built from the reset page index and the keyword, and the
                    // response goes to the activity's textListener.
                    NoteJsonParser.requestAccountSearch(SearchAttentionActivity.buildSearchParams(
                                    activity.pageIndex, keyword), activity.textListener);
                }
        }
    }
}
