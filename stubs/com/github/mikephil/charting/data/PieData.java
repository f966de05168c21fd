// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): the data of a pie chart (one data set).
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        addDataSet(dataSet);
    }

    public PieDataSet getDataSet() { return mDataSets.get(0); }
}
