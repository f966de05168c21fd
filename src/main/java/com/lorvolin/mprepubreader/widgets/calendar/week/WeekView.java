/*
 * Draws the seven days from startDate in equal columns. When the finger lifts, the touch becomes a
 * column index that is stored, redrawn and passed to the owning WeekCalendarView. selectedColumn,
 * from 0 to 6, is the offset from startDate to the selected date.
 */
package com.lorvolin.mprepubreader.widgets.calendar.week;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * One week, Sunday to Saturday, as seven day numbers; the selected day is drawn on a filled
 * circle and days after today in grey.
 */
@SuppressLint("ViewConstructor")
public class WeekView extends View {
    private final WeekCalendarView owner;
    private final DateTime startDate;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColumn;

    WeekView(Context context, WeekCalendarView owner, DateTime startDate, int selectedColumn) {
        super(context);
        this.owner = owner;
        this.startDate = startDate;
        this.selectedColumn = selectedColumn;
        paint.setTextAlign(Paint.Align.CENTER);
        // Using scaledDensity makes the text follow the user's font size setting.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        // Inclusive: the seventh day, a Saturday when startDate is a Sunday.
        return startDate.plusDays(6);
    }

    public ArrayList<DateTime> getWeekDates() {
        ArrayList<DateTime> dates = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            dates.add(startDate.plusDays(i));
        }
        return dates;
    }

    public int getSelectedDay() {
        return getSelectedDate().getDayOfMonth();
    }

    DateTime getSelectedDate() {
        return startDate.plusDays(selectedColumn);
    }

    void selectColumn(int column) {
        selectedColumn = column;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < 7; i++) {
            DateTime day = startDate.plusDays(i);
            float cx = cell * i + cell / 2;
            if (i == selectedColumn) {
                paint.setColor(Color.parseColor("#3badfc"));
                // A radius of 40% of the smaller of column width and height keeps the circle
                // inside its cell.
                canvas.drawCircle(cx, cy, Math.min(cell, getHeight()) * 0.4f, paint);
                paint.setColor(Color.WHITE);
            } else {
                // isAfterNow compares with the current instant, so today, which starts at
                // midnight, is not after now and stays dark.
                paint.setColor(day.isAfterNow() ? Color.LTGRAY : Color.DKGRAY);
            }
            // Shifting the baseline by half of ascent plus descent centres the digits vertically
            // on cy.
            canvas.drawText(String.valueOf(day.getDayOfMonth()), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // On a 700 px wide view, a lift at x = 250 gives 250 * 7 / 700 = 2, the third day; the
            // clamp keeps touches outside the view within 0 to 6.
            int column = Math.max(0, Math.min(6, (int) (event.getX() * 7 / getWidth())));
            selectColumn(column);
            owner.onDayClicked(column, getSelectedDate());
        }
        // Consuming every event, including the down, keeps the gesture here so the ACTION_UP
        // arrives.
        return true;
    }
}
