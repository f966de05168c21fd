/*
 * SeekBar turned on its side so that it runs from bottom to top. It measures with width and height
 * swapped, reports swapped sizes to the base class, rotates the canvas before the base draws, and
 * maps each touch's vertical position to progress itself.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures as if the bar were horizontal, and the result is then swapped so
        // the view comes out tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected final void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by the height moves the horizontal track into
        // the view's bounds.
        c.rotate(-90.0F);
        c.translate(-(float) getHeight(), 0.0F);
        super.onDraw(c);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // For example, max 100, height 400 and a touch at y 100 give 100 - 25 = 75, so the
                // top is max and the bottom is 0. setProgress keeps the result within 0 to max.
                setProgress(getMax() - (int) (event.getY() * (float) getMax() / (float) getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }
}
