// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): a View that keeps its data and draws it.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws its data through the subclass's drawData, or the no-data text when there are no data sets;
 * unlike the library, setData and notifyDataSetChanged only redraw, no legend is drawn and touches
 * are not handled, so setTouchEnabled changes nothing.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected String mNoDataText = "No chart data available.";
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mNoDataTextColor = Color.rgb(247, 189, 51);
    protected boolean mTouchEnabled = true;
    protected Highlight mHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    /** Share of the x range drawn so far (animateX). */
    protected float mPhaseX = 1f;

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(T data) { mData = data; invalidate(); }
    public T getData() { return mData; }
    public void setDescription(Description desc) { mDescription = desc; }
    public Legend getLegend() { return mLegend; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setNoDataTextColor(int color) { mNoDataTextColor = color; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void notifyDataSetChanged() { invalidate(); }

    /** Highlights the entry at x in the given data set and tells the listener, as the library does. */
    public void highlightValue(float x, int dataSetIndex) {
        Entry found = null;
        if (mData != null && dataSetIndex >= 0 && dataSetIndex < mData.getDataSets().size()) {
            // Only an entry whose x matches exactly is found, and with duplicate x values the last
            // one wins, where the library picks the entry nearest x.
            for (Entry e : mData.getDataSetByIndex(dataSetIndex).getValues()) if (e.getX() == x) found = e;
        }
        mHighlight = found == null ? null : new Highlight(x, found.getY(), dataSetIndex);
        if (mSelectionListener != null) {
            if (found == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(found, mHighlight);
        }
        invalidate();
    }

    public void animateX(int durationMillis) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        a.addUpdateListener(v -> { mPhaseX = (Float) v.getAnimatedValue(); invalidate(); });
        a.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getDataSets().isEmpty()) {
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        drawData(canvas);
        if (mDescription != null && mDescription.isEnabled() && !mDescription.getText().isEmpty()) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), mPaint);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
