/*
 * Reacts to the week calendar. On a page change it retitles the screen, fetches the month before
 * the new week if needed, sets the right-arrow image and redraws the chart. On a date click it
 * shows that day's counters and highlights its point.
 */
package com.lorvolin.mprepubreader.book.analysis.detail;

import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.lorvolin.mprepubreader.R;

import calendar.OnCalendarChangeListener;

import org.joda.time.DateTime;

final class CalendarChangeListener implements OnCalendarChangeListener {
    final AnalysisDetailActivity activity;

    CalendarChangeListener(AnalysisDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageChange(int year, int month, int visibleColumn) {
        this.activity.titleText.setText(String.format("%d年%d月阅读详情", year, month));

        // When visibleColumn is 7 or less, the month before the week's start date is requested;
        // loadMonthIfNeeded skips months that were already asked for.
        if (visibleColumn <= 7) {
            this.activity.dataManager.loadMonthIfNeeded(this.activity.calendarView.getWeekView().getStartDate().minusMonths(1), this.activity.statisticInfo);
        }

        // The right arrow shows its disabled image once the week ends after the present moment.
        if (this.activity.calendarView.getWeekView().getEndDate().isAfterNow()) {
            this.activity.rightArrow.setImageResource(R.drawable.arrow_right_disable);
        } else {
            this.activity.rightArrow.setImageResource(R.drawable.arrow_right);
        }

        this.activity.weekDates.clear();
        this.activity.weekDates = this.activity.calendarView.getWeekView().getWeekDates();

        float[] readingData = this.activity.dataManager.getReadingRates(this.activity.weekDates);
        this.activity.updateChart(readingData);
    }

    @Override
    public final void onClickDate(int year, int month, int dayOfMonth) {
        Log.e("OOPS", "onClickDate day:" + dayOfMonth);
        // Builds the clicked day at midnight so that showMonthStats can look up its yyyy-MM-dd
        // key.
        DateTime date = new DateTime(year, month, dayOfMonth, 0, 0);

        AnalysisDetailActivity.showMonthStats(this.activity, date);

        if (this.activity.weekDates.isEmpty()) {
            return;
        }

        // Assumes that weekDates and weekEntries both hold seven items, as set by the last page
        // change.
        for (int i = 0; i < 7; i++) {
            if (dayOfMonth == ((DateTime) this.activity.weekDates.get(i)).getDayOfMonth()) {
                this.activity.chart.highlightValue(((Entry) this.activity.weekEntries.get(i)).getX(), 0);

                return;
            }
        }
    }
}
