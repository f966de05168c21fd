package picker;

/** Told the start and end times ("HH:mm") picked in a TimePickerRange. */
public interface TimeRangeListener {
    void onAutoTimeSet(String startTime, String endTime);
}
