/*
 * Animation listener for a BookShelfBaseGridView whose behaviour is chosen by mode, and only mode
 * 0 does anything. When the animation starts, it moves the grid's pending item from fromPosition
 * to toPosition, hides movingView and marks itemMoved. When the animation ends, it shows
 * movingView again.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;
import android.view.animation.Animation;

final class BookShelfAnimationListener implements Animation.AnimationListener {
    final BookShelfBaseGridView gridView;
    public final int mode;

    public BookShelfAnimationListener(BookShelfBaseGridView gridView, int mode) {
        this.mode = mode;
        this.gridView = gridView;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (mode) {
            case 0: {
            BookShelfBaseGridView.moveItem(gridView, gridView.movingItem, gridView.fromPosition, gridView.toPosition);
            gridView.movingView.setVisibility(View.GONE);
            if (!gridView.itemMoved)
                gridView.itemMoved = true;
            break;
        }
      }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
      switch (mode) {
        case 0: {
            // Any mode other than 0 leaves the grid untouched at both start and end.
            gridView.movingView.setVisibility(View.VISIBLE);
            break;
        }
      }
    }
}
