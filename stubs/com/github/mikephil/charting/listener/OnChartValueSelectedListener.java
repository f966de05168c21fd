// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): told when a value is highlighted.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);
    void onNothingSelected();
}
