// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): the data sets of one chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> mDataSets = new ArrayList<>();
    boolean mDrawValues = true;

    public void addDataSet(T d) { mDataSets.add(d); }
    public void clearValues() { mDataSets.clear(); }
    public List<T> getDataSets() { return mDataSets; }
    public T getDataSetByIndex(int index) { return mDataSets.get(index); }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public boolean isDrawValues() { return mDrawValues; }
}
