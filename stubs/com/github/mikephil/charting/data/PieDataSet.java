// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): the slices of a pie.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    float mSliceSpace, mSelectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float degrees) { mSliceSpace = degrees; }
    public void setSelectionShift(float shift) { mSelectionShift = shift; }
}
