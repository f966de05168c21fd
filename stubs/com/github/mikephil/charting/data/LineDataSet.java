// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): entries joined by a line.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Only stores the line settings; unlike the library, none of them change how the line is drawn.
 */
public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    float mLineWidth = 1f, mCircleRadius = 4f;
    int mCircleColor, mFillColor;
    boolean mDrawFilled, mDrawHighlightIndicators = true;
    Mode mMode = Mode.LINEAR;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setLineWidth(float width) { mLineWidth = width; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public void setFillColor(int color) { mFillColor = color; }
    public void setMode(Mode mode) { mMode = mode; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public void setDrawHighlightIndicators(boolean enabled) { mDrawHighlightIndicators = enabled; }
}
