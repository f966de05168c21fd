/*
 * Callback for one read-history entity's upload result, which it stores on the entity before
 * handing the entity to access$5500. A non-empty reply clears isUpdate, an empty reply or a failed
 * request sets it to 1, and a cancel leaves the entity untouched.
 */
package com.lorvolin.mprepubreader.fragment;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import http.ResultCallback;

import org.json.JSONObject;

final class BookShelfFragmentClosure4 implements ResultCallback {

    final BookShelfFragment fragment;
    final ReadHistoryEntity entity;

    BookShelfFragmentClosure4(BookShelfFragment fragment1, ReadHistoryEntity entity1) {
        fragment = fragment1;
        entity = entity1;
    }

    @Override
    public final void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                String status = (new JSONObject(response)).optString("status");
                // A non-empty status replaces readHostotyId; for example, {"status":"abc"} stores
                // abc, and {} keeps the old id.
                if (!TextUtils.isEmpty(status)) {
                    entity.readHostotyId = status;
                }
                entity.isUpdate = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            entity.isUpdate = 1;
        }
        BookShelfFragment.access$5500(fragment, null, entity);
    }

    @Override
    public final void onFail(String error) {
        entity.isUpdate = 1;
        // Besides isUpdate 1, a failed request also resets updateTime to 0.
        entity.updateTime = 0L;
        BookShelfFragment.access$5500(fragment, null, entity);
    }

    @Override
    public final void onCancel() {

    }
}
