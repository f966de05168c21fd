package analytics;

import android.content.Context;
import android.util.Log;

/**
 * Page and session statistics of the app: which page is shown, when the app goes to the
 * foreground and back, and which user is signed in. No statistics server is configured, so the
 * events go to the log only.
 */
public final class Analytics {
    private static final String TAG = "Analytics";
    /**
     * Scenario of the statistics: 0 is the normal app scenario.
     */
    public static int mode = 0;
    private static String currentPage;
    private static String userId;
    private static long resumeTime;

    private Analytics() {
    }

    public static void onPageStart(String page) {
        currentPage = page;
        log("page start " + page);
    }

    public static void onPageStart(Context context, String page) {
        onPageStart(page);
    }

    public static void onResume(Context context) {
        resumeTime = System.currentTimeMillis();
        log("resume " + (context == null ? "" : context.getClass().getSimpleName()));
    }

    public static void onResume(Context context, String page) {
        currentPage = page;
        onResume(context);
    }

    public static void onPause() {
        // The time since the last resume is the length of this visit.
        log("pause " + currentPage + " after " + (System.currentTimeMillis() - resumeTime) + " ms");
    }

    public static void onPause(Context context) {
        onPause();
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void onUserLogin(String id) {
        setUserId(id);
        log("login " + id);
    }

    private static void log(String event) {
        if (AppConfig.enabled) {
            Log.d(TAG, event + (userId == null ? "" : " user " + userId));
        }
    }
}
