/*
 * Callback for uploading one read-history entity. It records the outcome in the entity's isUpdate
 * flag and then passes the entity to access$5500 on success and on failure; on cancel nothing
 * changes.
 */
package com.lorvolin.mprepubreader.fragment;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import http.ResultCallback;

import org.json.JSONObject;

final class BookShelfFragmentClosure3 implements ResultCallback {

    final BookShelfFragment fragment;
    final ReadHistoryEntity entity;

    BookShelfFragmentClosure3(BookShelfFragment fragment1, ReadHistoryEntity entity1) {
        fragment = fragment1;
        entity = entity1;
    }

    @Override
    public final void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                String status = (new JSONObject(response)).optString("status");
                // An empty status leaves readHostotyId as it was; for example, {"status":"abc"}
                // sets it to abc.
                if (!TextUtils.isEmpty(status)) {
                    entity.readHostotyId = status;
                }
                entity.isUpdate = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty body counts as not uploaded: isUpdate 1, while updateTime is left alone,
            // unlike onFail.
            entity.isUpdate = 1;
        }
        BookShelfFragment.access$5500(fragment, null, entity);
    }

    @Override
    public final void onFail(String error) {
        entity.isUpdate = 1;
        entity.updateTime = 0L;
        BookShelfFragment.access$5500(fragment, null, entity);
    }

    @Override
    public final void onCancel() {

    }
}
