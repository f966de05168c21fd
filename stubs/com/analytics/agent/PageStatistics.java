// Stand-in for the page-statistics agent the app was built with (Umeng-style onPageStart /
// onPageResume / onPageEnd; not on Maven Central): it keeps the time each page is shown and logs it.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class PageStatistics {
    private static final Map<String, Long> started = new HashMap<>();

    private PageStatistics() {
    }

    public static synchronized void onPageStart(String page) {
        started.put(page, System.currentTimeMillis());
    }

    public static synchronized void onPageResume(Context context, String page) {
        if (!started.containsKey(page)) started.put(page, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = started.remove(page);
        if (start != null) Log.d("PageStatistics", page + " shown " + (System.currentTimeMillis() - start) + " ms");
    }
}
