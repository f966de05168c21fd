/*
 * Turns milliseconds into a clock string. Negative input is clamped to zero, and the shared
 * builder is emptied before each call because Formatter appends to it. For example, 3725000 ms
 * gives "1:02:05" and 65000 ms gives "01:05".
 */
package timeformat;

import java.util.Formatter;
import java.util.Locale;

/**
 * Formats a play position as m:ss or h:mm:ss, reusing one buffer for the frequent updates.
 */
public final class DateFormatter {
    private final StringBuilder builder;
    private final Formatter formatter;

    public DateFormatter(int capacity) {
        builder = new StringBuilder(capacity);
        formatter = new Formatter(builder, Locale.getDefault());
    }

    public String format(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        builder.setLength(0);
        // Returns a new String, so callers keep no reference into the reused buffer.
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
