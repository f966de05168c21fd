// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): draws each data set as a line through its entries.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Joins each set's entries with straight lines in the set's first color, with 6-pixel dots or the
 * entries' icons; unlike the library it draws no axes and ignores line width, circle, fill, mode,
 * grid, zoom, drag and border settings.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setDrawGridBackground(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setDrawBorders(boolean enabled) { }

    @Override
    protected void drawData(Canvas canvas) {
        // minY starts at 0, so the y scale always includes zero, which the library does not force.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX()); maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY()); maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxX < minX) return;
        float left = getPaddingLeft() + 20, top = getPaddingTop() + 40;
        float w = getWidth() - getPaddingRight() - 20 - left, h = getHeight() - getPaddingBottom() - 20 - top;
        float spanX = Math.max(maxX - minX, 1e-6f), spanY = Math.max(maxY - minY, 1e-6f);
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            LineDataSet set = mData.getDataSets().get(s);
            List<Entry> values = set.getValues();
            int count = (int) Math.ceil(values.size() * mPhaseX);
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = values.get(i);
                float px = left + (e.getX() - minX) / spanX * w, py = top + h - (e.getY() - minY) / spanY * h;
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                Entry e = values.get(i);
                float px = left + (e.getX() - minX) / spanX * w, py = top + h - (e.getY() - minY) / spanY * h;
                Drawable icon = e.getIcon();
                if (icon != null) {
                    int iw = icon.getIntrinsicWidth() / 2, ih = icon.getIntrinsicHeight() / 2;
                    icon.setBounds((int) px - iw, (int) py - ih, (int) px + iw, (int) py + ih);
                    icon.draw(canvas);
                } else {
                    canvas.drawCircle(px, py, 6f, mPaint);
                }
                if (mData.isDrawValues() && set.getValueFormatter() != null) {
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, s, null), px, py - 16f, mPaint);
                }
            }
        }
    }
}
