/*
 * Serves the line chart in two roles. As the value formatter it labels each point as a whole
 * percent. As the selection listener it moves the selected icon from the previously selected entry
 * to the new one, using the activity's selectedEntry.
 */
package com.lorvolin.mprepubreader.book.analysis.detail;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lorvolin.mprepubreader.R;


final class ChartValueListener implements OnChartValueSelectedListener, IValueFormatter {
    final AnalysisDetailActivity activity;

    public ChartValueListener(AnalysisDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getFormattedValue(float value, Entry entry, int index, ViewPortHandler handler) {
        return new StringBuilder().append((int) value).append("%").toString();
    }

    @Override
    public final void onValueSelected(Entry entry, Highlight h) {
        if (this.activity.selectedEntry != null) {
            this.activity.selectedEntry.setIcon(this.activity.getResources().getDrawable(R.drawable.zx));
        }
        entry.setIcon(this.activity.getResources().getDrawable(R.drawable.zx_now));
        this.activity.selectedEntry = entry;
    }

    @Override
    public final void onNothingSelected() {
    }
}
