/*
 * Fetches a book's per-day reading details from the server one month at a time and keeps them in
 * detailCache, keyed by day string. Requests go through HttpClient2 with a DetailRequestCallback
 * that posts to a main-looper ResponseHandler, which parses each reply with parseReadingDetails
 * and merges it into detailCache. requestedMonths records the yyyy-MM months already asked for,
 * and loadMonthIfNeeded skips any month it has recorded. getReadingBean and getReadingRates only
 * read the cache, and the screen and context are held through weak references.
 */
package com.lorvolin.mprepubreader.book.analysis.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookDetailEntity;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import http.HttpClient2;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReadingDataManager {
    /**
     * Month strings in yyyy-MM form that have been requested. Entries are added before sending and
     * never removed, so loadMonthIfNeeded does not ask again for a month whose request failed.
     */
    private ArrayList requestedMonths;
    private Handler handler;
    /**
     * Maps a bean's day string to its ReadingBookBean; lookups build keys as yyyy-MM-dd, so only
     * beans whose day uses that form are found.
     */
    HashMap detailCache;
    WeakReference viewRef;
    private WeakReference contextRef;

    public ReadingDataManager(Context context, AnalysisView view) {
        this.requestedMonths = new ArrayList();
        // Binding to the main looper makes the cache updates and UI calls in ResponseHandler run
        // on the UI thread.
        this.handler = new ResponseHandler(this, Looper.getMainLooper());
        this.detailCache = new HashMap();
        this.contextRef = new WeakReference(context);
        this.viewRef = new WeakReference(view);
    }

    /**
     * Parses the response with Gson and indexes each non-null bean by its day. Within one response
     * the first bean for a day wins; a missing status list yields an empty map, and any parse
     * error yields null.
     */
    static HashMap parseReadingDetails(ReadingDataManager manager, String jsonStr) {
        HashMap details = new HashMap();
        try {
            AnalysisBookDetailEntity entity = new Gson().fromJson(jsonStr, AnalysisBookDetailEntity.class);

            if (entity.getStatus() != null) {
                for (AnalysisBookDetailEntity.ReadingBookBean bean : entity.getStatus()) {
                    if (bean != null && !details.containsKey(bean.getDay())) {
                        details.put(bean.getDay(), bean);
                    }
                }
            }
            return details;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void requestData(JSONObject requestBody, Handler handler) {
        HttpClient2.post(true, false,
                CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl,
                        "url.killer.book.reading.analysis.detail"),
                requestBody.toString(), new DetailRequestCallback(requestBody, handler));
    }

    /**
     * Sends the request for one month and gives the server the date as whole seconds, so 5500 ms
     * becomes "5". A JSONException while building stops the remaining fields from being added, but
     * the request is still sent.
     */
    private void requestDetail(DateTime date, AnalysisBookEntity.ReadingStatisticInfo statsInfo) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("p_version", "1");

            int state = MPREpubReader.appState;
            AppPrefs settings = AppPrefs.getInstance();
            settings.getClass();
            postParams.put("user_id", AppPrefs.getUserId());
            postParams.put("book_id", statsInfo.getBook_id());
            postParams.put("version_code", statsInfo.getVersion_code());
            postParams.put("required_date", String.valueOf(date.getMillis() / 1000));
            postParams.put("prefix_code", statsInfo.getPrefix_code());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Context context = (Context) contextRef.get();
        requestData(postParams, (Handler) new WeakReference(handler).get());
    }

    static String formatMonth(Date date) {
        return new SimpleDateFormat("yyyy-MM").format(date);
    }

    /**
     * Returns the cached bean for the date's day, or null when none has arrived yet.
     */
    public final AnalysisBookDetailEntity.ReadingBookBean getReadingBean(DateTime date) {
        Date d = date.toDate();
        String dateKey = new SimpleDateFormat("yyyy-MM-dd").format(d);

        return this.detailCache == null ? null : (AnalysisBookDetailEntity.ReadingBookBean) this.detailCache.get(dateKey);
    }

    /**
     * Returns seven rates aligned with dateList, and days missing from the cache stay 0. dateList
     * must hold no more than seven dates, since rates has a fixed length.
     */
    public final float[] getReadingRates(ArrayList dateList) {
        float[] rates = new float[7];

        for (int i = 0; i < dateList.size(); i++) {
            DateTime dateTime = (DateTime) dateList.get(i);
            Date date = dateTime.toDate();
            String key = new SimpleDateFormat("yyyy-MM-dd").format(date);

            if (this.detailCache.get(key) != null) {
                rates[i] = Float.valueOf(((AnalysisBookDetailEntity.ReadingBookBean) this.detailCache.get(key)).getReading_rate()).floatValue();
            } else {
                rates[i] = 0.0f;
            }
        }

        return rates;
    }

    /**
     * Empties the cache, then requests the given month and the months before and after it,
     * recording all three. Each reply arrives separately and refreshes the chart on its own.
     */
    public final void loadAroundMonths(DateTime date, AnalysisBookEntity.ReadingStatisticInfo statsInfo) {
        this.detailCache.clear();

        String currentMonth = formatMonth(date.toDate());
        String previousMonth = formatMonth(date.minusMonths(1).toDate());
        String nextMonth = formatMonth(date.plusMonths(1).toDate());

        this.requestedMonths.add(currentMonth);
        this.requestedMonths.add(previousMonth);
        this.requestedMonths.add(nextMonth);

        requestDetail(date, statsInfo);
        requestDetail(date.minusMonths(1), statsInfo);
        requestDetail(date.plusMonths(1), statsInfo);
    }

    /**
     * Requests a month only if its yyyy-MM key has not been recorded; the request body carries the
     * same fields as requestDetail.
     */
    public final void loadMonthIfNeeded(DateTime date, AnalysisBookEntity.ReadingStatisticInfo statsInfo) {
        String monthStr = formatMonth(date.toDate());

        if (!this.requestedMonths.contains(monthStr)) {
            this.requestedMonths.add(formatMonth(date.toDate()));

            JSONObject postParams = new JSONObject();
            try {
                postParams.put("p_version", "1");

                int state = MPREpubReader.appState;
                AppPrefs settings = AppPrefs.getInstance();
                settings.getClass();
                postParams.put("user_id", AppPrefs.getUserId());
                postParams.put("book_id", statsInfo.getBook_id());
                postParams.put("version_code", statsInfo.getVersion_code());
                postParams.put("required_date", String.valueOf(date.getMillis() / 1000));
                postParams.put("prefix_code", statsInfo.getPrefix_code());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Context context = (Context) contextRef.get();
            requestData(postParams, (Handler) new WeakReference(handler).get());
        }
    }
}
