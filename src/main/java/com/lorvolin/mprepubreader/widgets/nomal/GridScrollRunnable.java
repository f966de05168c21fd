/*
 * A Runnable with two jobs for BookShelfBaseGridView, chosen by type. Type 0 ends the drag tip: it
 * starts the tip's hide animation, or, when that cannot play, it refreshes the items if a relayout
 * or refresh is pending. Any other type drives auto-scroll while a drag is near an edge. It posts
 * gridView.scrollRunnable again after 25 ms while scrollDirection is non-zero, and it moves the
 * grid 20 px per step.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

import app.bookshelf.BookShelfFragment;

final class GridScrollRunnable implements Runnable {

    public final int type;
    final BookShelfBaseGridView client;

    public GridScrollRunnable(BookShelfBaseGridView self, int type) {
        this.type = type;
        this.client = self;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                BookShelfBaseGridView gridView = client;
                // The hide animation runs only when BookShelfFragment is enabled and selecting and
                // the grid reports that the animation can play; the selecting flag is then
                // cleared.
                if (BookShelfFragment.enabled && BookShelfFragment.isSelecting && gridView.canPlayHideAnimation()){
                    gridView.tipView.setVisibility(View.INVISIBLE);
                    if (gridView.tipShowing){
                        gridView.tipShowing = false;
                    }
                    if (BookShelfFragment.isSelecting){
                        BookShelfFragment.isSelecting = false;
                    }
                    // hideAnimating is set before the animation starts, and the else branch clears
                    // it on a later run.
                    gridView.hideAnimating = true;
                    gridView.tipView.startAnimation(gridView.hideAnimation);
                } else {
                    if (gridView.hideAnimating) {
                        gridView.hideAnimating = false;
                    }
                    if (gridView.needRelayout || gridView.needRefresh) {
                        gridView.refreshItems();
                    }
                }
                return;
            }
            default:
                // 拖动到边缘时自动滚动
                BookShelfBaseGridView gridView = client;
                // Pending posts are cleared at either end of the list, although the branch below
                // may post again.
                if (gridView.getFirstVisiblePosition() == 0 || gridView.getLastVisiblePosition() == gridView.getCount() - 1) {
                    gridView.scrollHandler.removeCallbacks(gridView.scrollRunnable);
                }
                int speed = 0;
                if (gridView.scrollDirection > 0) {
                    speed = 20;
                    gridView.scrollHandler.postDelayed(gridView.scrollRunnable, 25);
                } else if (gridView.scrollDirection < 0) {
                    speed = -20;
                    gridView.scrollHandler.postDelayed(gridView.scrollRunnable, 25);
                } else {
                    gridView.scrollHandler.removeCallbacks(gridView.scrollRunnable);
                }
                // Scrolls 20 px over 10 ms in the drag direction. With a direction of zero, the
                // speed is 0 and the grid does not move.
                gridView.smoothScrollBy(speed, 10);
                return;
        }
    }

}
