/*
 * SeekBar that draws up to two grey circular markers on its track. Their positions come from
 * public fields on a 0 to 1000 scale. Callers set seekState, lastValue and secondMark, and onDraw
 * maps each value across the width, keeping one marker radius clear at each end. State 1 shows the
 * first marker and state 2 shows both.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class ReaderProgressSeekBar extends SeekBar {
    private String thumbColor = "#888888";
    private Paint paint = new Paint();
    public int seekState;
    public int lastValue;
    private float thumbRadius;
    public int currentValue;
    private float thumbX;
    private float secondThumbRadius;
    public int secondMark;
    private float secondThumbX;

    public ReaderProgressSeekBar(Context context, AttributeSet attrs) {
        // The marker radii are set only on this path, so a view built directly through the
        // three-argument constructor keeps both radii at zero.
        this(context, attrs, android.R.attr.seekBarStyle);
        seekState = 0;
        thumbRadius = viewutil.DisplayUtils.dip2px(context, 5.0F);
        secondThumbRadius = viewutil.DisplayUtils.dip2px(context, 4.0F);
    }

    public ReaderProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.parseColor(thumbColor));
        paint.setAntiAlias(true);
    }

    @Override
    protected final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, width 200, radius 10 and lastValue 500 give (200 - 20) * 0.5 + 10 = 100,
        // the centre. Value 0 puts the circle's edge at the left end and 1000 at the right. Values
        // outside 0 to 1000 are not clamped.
        float thumb1Pos = (float) lastValue / 1000.0F;
        thumbX = ((float) getWidth() - 2.0F * thumbRadius) * thumb1Pos + thumbRadius;
        float thumb2Pos = (float) secondMark / 1000.0F;
        secondThumbX = ((float) getWidth() - 2.0F * secondThumbRadius) * thumb2Pos + secondThumbRadius;
        // Any seekState other than 1 or 2 draws no markers.
        if (seekState == 1)
            canvas.drawCircle(thumbX, getHeight() * 0.5F, thumbRadius, paint);
        else if (seekState == 2) {
            // The second marker uses its own smaller radius, so the two circles stay
            // distinguishable when they overlap.
            canvas.drawCircle(thumbX, getHeight() * 0.5F, thumbRadius, paint);
            canvas.drawCircle(secondThumbX, getHeight() * 0.5F, secondThumbRadius, paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);// handle the event as you would normally do
    }
}
