/*
 * Receives the result of a read-history upload and records on the entity whether it still needs
 * uploading. isUpdate becomes 1 on failure and 0 on success. A success reply's "status" value is
 * stored as the history id and the entity is upserted into the book DAO. Broadcasts tell other
 * parts of the app that the database changed or that a service update is due.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.content.Intent;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import app.database.DatabaseManager;
import app.database.FootprintDao;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONObject;

final class ReadHistoryUpdateCallback implements ResultCallback {

    final BookDetailPresenter presenter;
    final ReadHistoryEntity entity;

    ReadHistoryUpdateCallback(BookDetailPresenter presenter, ReadHistoryEntity entity) {
        this.presenter = presenter;
        this.entity = entity;
    }

    /**
     * Marks the entry as pending and saves it; "updateDb" is broadcast only when the upsert
     * reports more than zero rows.
     */
    public final void onFail(String str) {
        this.entity.isUpdate = 1;
        FootprintDao footprintDao = DatabaseManager.getInstance().getBookDao();
        if (footprintDao.upsertEntity(this.entity) > 0) {
            this.presenter.context.sendBroadcast(new Intent("updateDb"));
        }
    }

    public final void onSuccess(String response) {
        if (HttpClient2.isSuccess(response)) {
            this.entity.isUpdate = 0;
            // An empty success reply sets isUpdate to 0 in memory but does not save the entity.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String historyId = jsonObject.optString("status");
                    if (!TextUtils.isEmpty(historyId)) {
                        this.entity.readHostotyId = historyId;
                    }
                    // The application-wide flag is cleared before broadcasting, so only the first
                    // success after it is set sends "updateService".
                    if (MPREpubReader.getInstance().needUpdateService) {
                        MPREpubReader.getInstance().needUpdateService = false;
                        this.presenter.context.sendBroadcast(new Intent("updateService"));
                    }
                    DatabaseManager.getInstance().getBookDao().upsertEntity(this.entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Here the pending flag is set only on the in-memory entity; this branch saves
            // nothing.
            this.entity.isUpdate = 1;
        }
    }

    public final void onCancel() {
    }
}
