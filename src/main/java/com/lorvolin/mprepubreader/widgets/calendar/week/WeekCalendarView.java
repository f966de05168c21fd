/*
 * Pages through weeks, with page 1000 being the week that holds today; page p starts p - 1000
 * weeks from that week's Sunday. Pages are built on demand and kept by position in a sparse array
 * until destroyed, so getWeekView finds the shown week. The chosen weekday column lives here: a
 * day tap stores it and reports the date. Turning to a page applies that column there and reports
 * the page's selected date.
 */
package com.lorvolin.mprepubreader.widgets.calendar.week;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.joda.time.DateTime;

import calendar.OnCalendarChangeListener;

/**
 * Pages through weeks, one WeekView a page; the page in the middle is the current week and the
 * same weekday stays selected from week to week.
 */
public class WeekCalendarView extends ViewPager {
    private static final int WEEKS = 1000;
    private final DateTime thisWeek;
    private final SparseArray<WeekView> views = new SparseArray<>();
    private int selectedColumn;
    private OnCalendarChangeListener listener;

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // Joda numbers Monday 1 to Sunday 7, so mod 7 gives Sunday column 0 and Wednesday 3;
        // subtracting it lands on this week's Sunday.
        selectedColumn = today.getDayOfWeek() % 7;
        thisWeek = today.minusDays(selectedColumn);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // 1000 weeks on either side plus the current one make 2001 pages.
                return 2 * WEEKS + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                WeekView view = new WeekView(getContext(), WeekCalendarView.this,
                        thisWeek.plusWeeks(position - WEEKS), selectedColumn);
                views.put(position, view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                views.remove(position);
                container.removeView((View) object);
            }
        });
        // Opens on the middle page without animation, before the page listener is added, so this
        // first selection is not reported.
        setCurrentItem(WEEKS, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                WeekView view = views.get(position);
                // A position whose page is not in the array is skipped without reporting.
                if (view == null) {
                    return;
                }
                view.selectColumn(selectedColumn);
                DateTime day = view.getSelectedDate();
                if (listener != null) {
                    // Joda months run from 1 to 12, so the listener gets January as 1.
                    listener.onPageChange(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth());
                }
            }
        });
    }

    public WeekView getWeekView() {
        return views.get(getCurrentItem());
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
        this.listener = listener;
    }

    void onDayClicked(int column, DateTime day) {
        selectedColumn = column;
        if (listener != null) {
            listener.onClickDate(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A pager has no height of its own; unless the layout fixes one, a week row is 48dp.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // For example 48 dp at density 2 gives 96 px.
            int height = (int) (48 * getResources().getDisplayMetrics().density);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
