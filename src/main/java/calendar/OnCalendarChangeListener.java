package calendar;

/**
 * Told by WeekCalendarView when another week is shown (with its selected day) and when a day is
 * tapped; months run from 1 to 12.
 */
public interface OnCalendarChangeListener {
    void onPageChange(int year, int month, int dayOfMonth);

    void onClickDate(int year, int month, int dayOfMonth);
}
