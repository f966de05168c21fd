// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): the data of a line chart.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
