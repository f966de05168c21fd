/*
 * Click listener for one star of a MarkView. It sets the rating to this star's index, notifies,
 * then redraws the stars.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

final class MarkClickListener implements android.view.View.OnClickListener {

    MarkClickListener(MarkView markview, int i)
    {
        markView = markview;
        index = i;
    }

    public final void onClick(View view)
    {
        // The rating is stored before notifyRating, so the notified code sees the new value.
        markView.currentRating = index;
        MarkView.notifyRating(markView);
        MarkView.updateStars(markView);
    }

    final int index;
    final MarkView markView;
}
