/*
 * Runs the two timed steps of dragging on BookShelfPopGridView. Mode 0 runs once the long press
 * fires: it marks the grid as dragging, hides the pressed cell and starts the drag image at the
 * original touch point. Any other mode is the auto-scroll tick while dragging. It reposts the
 * grid's dragTask every 25 ms and scrolls 20 pixels in the direction of touchY until touchY is
 * zero.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

final class GridAutoScrollRunnable implements Runnable {

    public GridAutoScrollRunnable(BookShelfPopGridView bookshelfpopgridview, int mode)
    {
        this.mode = mode;
        view = bookshelfpopgridview;
    }

    public final void run()
    {
        switch(mode)
        {
        default:
            if(view.getFirstVisiblePosition() == 0 || view.getLastVisiblePosition() == view.getCount() - 1)
                view.handler.removeCallbacks(view.dragTask);
            // The sign of touchY sets the direction: positive scrolls by +20 pixels and negative
            // by -20. Zero cancels the pending tick and scrolls by 0.
            int speed = 0;
            if(view.touchY > 0)
            {
                speed = 20;
                view.handler.postDelayed(view.dragTask, 25L);
            } else
            if(view.touchY < 0)
            {
                speed = -20;
                view.handler.postDelayed(view.dragTask, 25L);
            } else
            {
                view.handler.removeCallbacks(view.dragTask);
            }
            // Each 10 ms scroll of 20 pixels, repeated every 25 ms, gives a steady drift while the
            // finger stays in the scroll zone.
            view.smoothScrollBy(speed, 10);
            return;

        case 0:
            BookShelfPopGridView.markDragging(view);
            // INVISIBLE keeps the pressed cell's space while its bitmap is dragged.
            view.pressedView.setVisibility(View.INVISIBLE);
            BookShelfPopGridView.startDrag(view, view.dragBitmap, view.downX, view.downY);
            return;
        }
    }

    public final int mode;
    final BookShelfPopGridView view;
}
