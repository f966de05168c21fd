/*
 * Loads the reading statistics for the current user. fetchData posts a JSON request,
 * RequestCallback turns the reply into a Message, and ResultHandler, on the main looper, parses it
 * with parseStatisticList and reports to the view held in viewRef. The context and the view are
 * held weakly.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import http.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;

public final class BriefDataLoader {
    /**
     * Bound to the main looper, so results reach the views on the UI thread whichever thread runs
     * the callback.
     */
    private Handler handler = new ResultHandler(this, Looper.getMainLooper());

    /**
     * Package-visible so ResultHandler can reach the activity.
     */
    WeakReference viewRef;
    private WeakReference contextRef;

    public BriefDataLoader(Context context, BriefView view) {
        contextRef = new WeakReference(context);
        viewRef = new WeakReference(view);
    }

    public final void fetchData() {
        JSONObject params = new JSONObject();
        try {
            params.put("p_version", "1");
            int userId = MPREpubReader.appState;
            // The user id comes from the stored preferences; a JSONException here is only logged,
            // and the request still goes out with whatever was put.
            params.put("user_id", AppPrefs.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context ctx = (Context) contextRef.get();
        Handler handlerRef = new WeakReference<>(handler).get();
        // The endpoint is the server URL joined with a key string by CommonUtils.
        String url = CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.book.reading.analysis.list");
        HttpClient2.post(true, false, url, params.toString(), new RequestCallback(params, handlerRef));
    }

    /**
     * Never returns null: any parse failure or empty status list yields an empty list, which
     * ResultHandler turns into the no-data state.
     */
    protected final List<AnalysisBookEntity.ReadingStatisticInfo> parseStatisticList(final String jsonStr) {
        List<AnalysisBookEntity.ReadingStatisticInfo> statusList = new ArrayList();
        try {
            Gson gson = new Gson();
            AnalysisBookEntity info = gson.fromJson(jsonStr, AnalysisBookEntity.class);
            // Throws on a missing or empty list, which leaves the result empty
            info.getStatus().get(0).getBook_id();
            statusList = info.getStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusList;
    }

}
