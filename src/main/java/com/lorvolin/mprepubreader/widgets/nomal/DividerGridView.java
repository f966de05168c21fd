/*
 * A GridView that draws a horizontal divider line under its visible children. It passes empty-view
 * handling to its PullToRefreshGridview owner, which calls back through setEmptyViewInternal.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.lorvolin.mprepubreader.R;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

abstract class DividerGridView extends GridView implements EmptyViewMethodAccessor {
    final PullToRefreshGridview owner;

    public DividerGridView(PullToRefreshGridview owner, Context context, AttributeSet set) {
        super(context, set);
        this.owner = owner;
    }

    @Override
    public final void setEmptyViewInternal(View emptyView) {
        super.setEmptyView(emptyView);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        int column = 3;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.detail_listview_drivider));
        // The last three children get no line when there are more than three. With 7 children,
        // lines go under children 0–3; with 3 or fewer, every child gets one.
        if (count > column) {
            count -= column;
        }
        for (int i = 0; i < count; i++) {
            View lineview = getChildAt(i);
            int newTop = lineview.getBottom();
            // Each line starts 90 px left of the child and ends at ten times its right edge, so it
            // runs past the child across the row. Lines in the same row overlap.
            int newLeft = lineview.getLeft() - 90;
            int newRight = lineview.getRight() * 10;
            canvas.drawLine(newLeft, newTop, newRight, newTop, paint);
        }
    }

    @Override
    public final void setEmptyView(View emptyView) {
        // Empty-view changes go to the owner, which uses setEmptyViewInternal to reach the GridView's
        // own implementation.
        owner.setEmptyView(emptyView);
    }
}
