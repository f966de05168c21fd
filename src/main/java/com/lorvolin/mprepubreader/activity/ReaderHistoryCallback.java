/*
 * Result handler for uploading ReaderActivity's current read-history record; only action 0 does
 * anything. Each path that stores the record upserts activity.readHistory through readHistoryDao.
 * When the upsert reports a positive count, it also broadcasts updateDb and updateService.
 * isUpdate records the upload outcome: 0 when the server accepted the record with a non-empty
 * response, 1 on failure, rejection or an empty response.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.text.TextUtils;

import http.HttpClient2;
import http.ResultCallback;
import org.json.JSONObject;

final class ReaderHistoryCallback implements ResultCallback {
    public final int action;
    final ReaderActivity activity;

    public ReaderHistoryCallback(ReaderActivity readerActivity, int i) {
        this.action = i;
        this.activity = readerActivity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(String result) {
        switch (action) {
            case 0:
                // A failed request still saves the record locally, with isUpdate set to 1.
                this.activity.readHistory.isUpdate = 1;
                if (this.activity.readHistoryDao.upsertEntity(this.activity.readHistory) > 0) {
                    this.activity.sendBroadcast(new Intent("updateDb"));
                    this.activity.sendBroadcast(new Intent("updateService"));
                    return;
                }
                return;
            default:
        }
    }

    @Override
    public final void onSuccess(String response) {
        switch (action) {
            case 0:
                if (HttpClient2.isSuccess(response)) {
                    // isUpdate is set before parsing, so the record saved below already carries 0.
                    this.activity.readHistory.isUpdate = 0;
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // A non-empty status value from the server is stored as readHostotyId.
                            // An empty value keeps the old id.
                            String historyId = new JSONObject(response).optString("status");
                            if (!TextUtils.isEmpty(historyId)) {
                                this.activity.readHistory.readHostotyId = historyId;
                            }
                            if (this.activity.readHistoryDao.upsertEntity(this.activity.readHistory) > 0) {
                                this.activity.sendBroadcast(new Intent("updateDb"));
                                this.activity.sendBroadcast(new Intent("updateService"));
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            // If parsing throws, the exception is only printed. isUpdate is
                            // already 0 in memory, but no upsert or broadcast happens.
                            e.printStackTrace();
                            return;
                        }
                    }
                    // An accepted but empty response is treated like a failure and saved with
                    // isUpdate 1.
                    this.activity.readHistory.isUpdate = 1;
                    if (this.activity.readHistoryDao.upsertEntity(this.activity.readHistory) > 0) {
                        this.activity.sendBroadcast(new Intent("updateDb"));
                        this.activity.sendBroadcast(new Intent("updateService"));
                        return;
                    }
                    return;
                }
                // A response that HttpClient2.isSuccess rejects is saved the same way as a failed
                // request.
                this.activity.readHistory.isUpdate = 1;
                if (this.activity.readHistoryDao.upsertEntity(this.activity.readHistory) > 0) {
                    this.activity.sendBroadcast(new Intent("updateDb"));
                    this.activity.sendBroadcast(new Intent("updateService"));
                    return;
                }
                return;
            default:
        }
    }
}
