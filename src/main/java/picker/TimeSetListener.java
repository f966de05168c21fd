package picker;

/** Told the time ("HH:mm") picked in a TimePickerNormal. */
public interface TimeSetListener {
    void onTimeSet(String time);
}
