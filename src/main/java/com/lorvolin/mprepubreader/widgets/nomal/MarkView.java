package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five stars for rating a book; tapping a star selects it and all before it.
 */
public class MarkView extends LinearLayout {
    private static final int STAR_COUNT = 5;
    /** 0-based index of the last selected star. */
    int currentRating = STAR_COUNT - 1;
    private RatingListener listener;

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each star reads its count, so the row says what a tap sets.
            TextView star = new TextView(context);
            star.setText(String.valueOf(i + 1));
            star.setGravity(Gravity.CENTER);
            star.setOnClickListener(new MarkClickListener(this, i));
            addView(star);
        }
        updateStars(this);
    }

    public final void setOnRatingChangeListener(RatingListener listener) {
        this.listener = listener;
    }

    public final int getRating() {
        return currentRating;
    }

    static void notifyRating(MarkView view) {
        if (view.listener != null) {
            view.listener.onLevelSelected(view.currentRating);
        }
    }

    static void updateStars(MarkView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            ((TextView) view.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, i <= view.currentRating
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off, 0, 0);
        }
    }
}
