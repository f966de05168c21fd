/*
 * Runs on the main looper and applies the server replies sent by DetailRequestCallback. Only a
 * success message (what 0) whose JSON has return_code 0 changes anything. Its parsed beans are
 * merged into the manager's detailCache, and the screen, if still alive, redraws through
 * highlightToday.
 */
package com.lorvolin.mprepubreader.book.analysis.detail;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

final class ResponseHandler extends Handler {
    final ReadingDataManager owner;

    ResponseHandler(ReadingDataManager manager, Looper mainLooper) {
        super(mainLooper);
        owner = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        ReadingDataManager manager = owner;
        // The view is held weakly, so it is null once the screen has been collected; each branch
        // checks it before use.
        Object view = manager.viewRef.get();

        switch (msg.what) {
            case -2:
                if (view != null) ((AnalysisView) view).getClass();
                break;
            case -1:
                if (view != null) ((AnalysisView) view).getClass();
                break;
            case 0:
                BaseBundle data = msg.getData();

                if (data != null) {
                    String result = (String) data.get("result");

                    try {
                        JSONObject json = new JSONObject(result);

                        // A reply whose return_code is missing or null is ignored.
                        if (json.isNull("return_code")) {
                            break;
                        }
                        // putAll lets a later reply overwrite beans for days that are already
                        // cached. The cast requires the view to be an AnalysisDetailActivity.
                        if (json.optInt("return_code") == 0) {
                            if (ReadingDataManager.parseReadingDetails(manager, result) != null) {
                                manager.detailCache.putAll(ReadingDataManager.parseReadingDetails(manager, result));
                                if (view != null) ((AnalysisDetailActivity) view).highlightToday();
                                break;
                            }
                        } else {
                            if (view != null) ((AnalysisView) view).getClass();
                            break;
                        }
                    } catch (Exception e) {
                        // A body that fails to parse as JSON is logged and dropped.
                        e.printStackTrace();
                        break;
                    }
                }
                break;
        }
    }
}
