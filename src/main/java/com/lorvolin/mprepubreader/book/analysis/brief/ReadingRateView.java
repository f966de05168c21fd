/*
 * One pager page for a single book: a pie chart of the reading rate and three period tabs
 * (tv_7days, tv_30days, tv_until_now) that map to data types "1", "2" and "3" in readingInfoMap.
 * The constructor draws type "1". A tab tap restyles the tabs, redraws the chart through
 * updateRate and asks AnalysisBriefActivity to show the same period's counters through
 * selectPeriod with 0, 1 or 2. The chart's two entries, read and unread, are created once and then
 * updated in place.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.analysis.ReadingInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ReadingRateView extends RelativeLayout implements View.OnClickListener {
    private TextView sevenDaysView;
    private TextView thirtyDaysView;
    private TextView untilNowView;
    private PieChart pieChart;
    private PieEntry readPieEntry;
    private PieEntry unreadPieEntry;
    private PieData pieData;
    /**
     * Data type to ReadingInfo, built by AnalysisBriefActivity.setupIndicator; the constructor and
     * the tabs expect the keys "1", "2" and "3".
     */
    private Map readingInfoMap;
    /**
     * Held weakly and cast back to AnalysisBriefActivity when a tab is tapped.
     */
    private WeakReference listenerRef;

    public ReadingRateView(Context context, HashMap readingInfos, BriefView listener) {
        super(context);
        readingInfoMap = readingInfos;
        listenerRef = new WeakReference(listener);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_reading_analysis_brief, null);
        addView(view);

        pieChart = view.findViewById(R.id.pc_reading_rate);
        sevenDaysView = view.findViewById(R.id.tv_7days);
        thirtyDaysView = view.findViewById(R.id.tv_30days);
        untilNowView = view.findViewById(R.id.tv_until_now);

        sevenDaysView.setOnClickListener(this);
        thirtyDaysView.setOnClickListener(this);
        untilNowView.setOnClickListener(this);

        // The rate is a fraction held as a string; for example "0.25" gives percent 25, so the
        // read slice is 25 and the unread slice 75.
        String rate = ((ReadingInfo) readingInfoMap.get("1")).getReadingRate();
        ArrayList<PieEntry> entries = new ArrayList();
        float percent = Float.valueOf(rate) * 100.f;
        // The read value is truncated to a whole number while the unread value keeps the fraction:
        // "0.256" gives 25 and 74.4.
        readPieEntry = new PieEntry((int) percent, (Object) 0);
        unreadPieEntry = new PieEntry(100.0f - percent, (Object) 1);
        entries.add(readPieEntry);
        entries.add(unreadPieEntry);

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setSliceSpace(0.0f);
        ArrayList<Integer> colors = new ArrayList();
        colors.add(Color.rgb(51, 164, 251));
        colors.add(Color.rgb(217, 219, 222));
        pieDataSet.setColors(colors);
        // The shift is two density-independent pixels rounded to pixels: at density 3, 6.5
        // truncates to 6.
        pieDataSet.setSelectionShift((int) (getResources().getDisplayMetrics().density * 2 + 0.5f));
        pieData = new PieData(pieDataSet);

        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90.0f);
        pieChart.setRotationEnabled(true);
        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);
        // Slice values and the legend are hidden, so the percentage appears only as the centre
        // text.
        pieData.setDrawValues(false);
        pieChart.setData(pieData);
        pieChart.getLegend().setEnabled(false);
        // Uses the same truncated percent as the read slice, so the text and the slice agree.
        pieChart.setCenterText((int) percent + "%\n阅读率");
        pieChart.setCenterTextColor(Color.rgb(168, 168, 168));
        pieChart.setCenterTextSize(12.0f);
    }

    /**
     * rate is a fraction; entries 0 and 1 are the read and unread slices built in the constructor.
     * Example: 0.4 sets 40 and 60 and the centre text to 40%.
     */
    public final void updateRate(float rate) {
        PieEntry readEntry = pieData.getDataSet().getEntryForIndex(0);
        float value = rate * 100.f;
        readEntry.setY(value);
        PieEntry unreadEntry = pieData.getDataSet().getEntryForIndex(1);
        unreadEntry.setY(100.0f - value);
        // Recalculates the chart from the changed entries; invalidate then schedules the redraw.
        pieChart.notifyDataSetChanged();
        pieChart.setCenterText((int) value + "%\n阅读率");
        pieChart.invalidate();
    }

    @Override
    public final void onClick(View view) {
        // Each case highlights the tapped tab and resets the other two, then shows that period's
        // rate here and its counters in the activity; the index passed to selectPeriod is one less
        // than the map key.
        switch (view.getId()) {
            case R.id.tv_7days:
                sevenDaysView.setBackground(getResources().getDrawable(R.drawable.text_view_border));
                sevenDaysView.setTextColor(getResources().getColor(R.color.blue_text_color));
                thirtyDaysView.setBackground(getResources().getDrawable(R.drawable.text_view_border_black));
                thirtyDaysView.setTextColor(getResources().getColor(R.color.black));
                untilNowView.setBackground(getResources().getDrawable(R.drawable.text_view_border_black));
                untilNowView.setTextColor(getResources().getColor(R.color.black));
                ReadingInfo sevenDaysInfo = (ReadingInfo) readingInfoMap.get("1");
                updateRate(Float.valueOf(sevenDaysInfo.getReadingRate()));
                ((AnalysisBriefActivity) (BriefView) listenerRef.get()).selectPeriod(0);
                break;
            case R.id.tv_30days:
                thirtyDaysView.setBackground(getResources().getDrawable(R.drawable.text_view_border));
                thirtyDaysView.setTextColor(getResources().getColor(R.color.blue_text_color));
                sevenDaysView.setBackground(getResources().getDrawable(R.drawable.text_view_border_black));
                sevenDaysView.setTextColor(getResources().getColor(R.color.black));
                untilNowView.setBackground(getResources().getDrawable(R.drawable.text_view_border_black));
                untilNowView.setTextColor(getResources().getColor(R.color.black));
                ReadingInfo thirtyDaysInfo = (ReadingInfo) readingInfoMap.get("2");
                updateRate(Float.valueOf(thirtyDaysInfo.getReadingRate()));
                ((AnalysisBriefActivity) (BriefView) listenerRef.get()).selectPeriod(1);
                break;
            case R.id.tv_until_now:
                untilNowView.setBackground(getResources().getDrawable(R.drawable.text_view_border));
                untilNowView.setTextColor(getResources().getColor(R.color.blue_text_color));
                thirtyDaysView.setBackground(getResources().getDrawable(R.drawable.text_view_border_black));
                thirtyDaysView.setTextColor(getResources().getColor(R.color.black));
                sevenDaysView.setBackground(getResources().getDrawable(R.drawable.text_view_border_black));
                sevenDaysView.setTextColor(getResources().getColor(R.color.black));
                ReadingInfo untilNowInfo = (ReadingInfo) readingInfoMap.get("3");
                updateRate(Float.valueOf(untilNowInfo.getReadingRate()));
                ((AnalysisBriefActivity) (BriefView) listenerRef.get()).selectPeriod(2);
                break;

        }
    }
}
