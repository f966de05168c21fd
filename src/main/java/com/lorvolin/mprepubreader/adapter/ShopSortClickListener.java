/*
 * Handles clicks on a publisher row of a FocusBookmarkAdapter. Type 0 sends an unfollow request
 * for the shop whose id is the sort model's address. Any other type opens PublishStoreActivity
 * with a CPEntity built from the same model. The default label comes first, but 0 still goes to
 * its own case.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.widgets.countrysort.SortModel;

import app.bookclub.BookClubApi;
import app.settings.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

final class ShopSortClickListener implements View.OnClickListener {
    final FocusBookmarkAdapter adapter;
    final SortModel sortModel;
    public final int type;

    public ShopSortClickListener(FocusBookmarkAdapter focusBookmarkAdapter, SortModel sortmodel, int i) {
        type = i;
        adapter = focusBookmarkAdapter;
        sortModel = sortmodel;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            default:
                Intent intent = new Intent(adapter.context, PublishStoreActivity.class);
                // ownerId comes from address, ownerName from remark and ownerImage from region.
                CPEntity cpentity = new CPEntity();
                cpentity.ownerId = sortModel.address;
                cpentity.ownerName = sortModel.remark;
                cpentity.ownerImage = sortModel.region;
                intent.putExtra("cp", cpentity);
                adapter.context.startActivity(intent);
                break;
            case 0:
                // A JSONException is only logged, and the request is still sent with whatever
                // fields were put. The reply goes to an OperationCallback holding this listener
                // and type 1.
                JSONObject jsonobject = new JSONObject();
                try {
                    jsonobject.put("user_id", AppPrefs.getUserId());
                    jsonobject.put("shop_id", sortModel.address);
                    jsonobject.put("p_version", "1");
                } catch (JSONException jsonexception) {
                    jsonexception.printStackTrace();
                }
                BookClubApi.requestUnfollowCp(jsonobject, new OperationCallback(this, 1));
                break;
        }
    }
}
