package tracking;

import android.util.Log;

/**
 * Counts notable events (such as playback retries) over one run of the app: started by the
 * application, stopped when it ends, which logs the count and the run time.
 */
public final class EventTracker {
    private static long startTime;
    private static int count;

    private EventTracker() {
    }

    public static synchronized void start() {
        startTime = System.currentTimeMillis();
        count = 0;
    }

    public static synchronized void record() {
        count++;
    }

    public static synchronized void stop() {
        if (startTime != 0) {
            Log.d("EventTracker", count + " events in " + (System.currentTimeMillis() - startTime) + " ms");
        }
        startTime = 0;
    }
}
