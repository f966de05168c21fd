package util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Times as the server sends them ("yyyy-MM-dd HH:mm:ss") turned into values and display text.
 */
public final class DateFormatter {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateFormatter() {
    }

    /**
     * Milliseconds of a server time, or 0 when it cannot be read.
     */
    public static long parseTime(String time) {
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * A server time as relative text ("5 minutes ago"); text that is no server time is kept.
     */
    public static String formatTime(String time) {
        long millis = parseTime(time);
        if (millis == 0) {
            return time;
        }
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The date part (yyyy-MM-dd) of a server time; text that is no server time is kept.
     */
    public static String formatDate(String time) {
        long millis = parseTime(time);
        if (millis == 0) {
            return time;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(millis);
    }
}
