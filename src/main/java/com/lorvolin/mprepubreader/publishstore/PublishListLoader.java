/*
 * Sends the paged book-list request for one title menu and routes the reply through
 * BookListCallback to the stored view. The menu entity carries the paging state between calls: a
 * refresh resets its page index to 0, and each load more increments it before sending.
 */
package com.lorvolin.mprepubreader.publishstore;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import app.settings.AppEnvironment;
import http.HttpClient2;

import org.json.JSONObject;

import contract.PublishStoreView;

public final class PublishListLoader implements ApplicationListener {
    PublishStoreView view;

    public PublishListLoader(PublishStoreView view) {
        this.view = view;
    }

    public final void loadBookList(PublishTitleMenuEntity entity, boolean loadMore) {
        String url = CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.cplists");
        int runMode = MPREpubReader.appState;
        String userId = CommonUtils.getSessionValue();
        JSONObject params = new JSONObject();

        try {
            params.put("user_id", userId);
            params.put("shop_id", entity.shopId);
            params.put("page_size", "50");
            params.put("p_version", "1");
            if (loadMore) {
                // Example: a refresh sends page_index "0", and two later load-more calls send "1"
                // and then "2".
                ++entity.indexPageIndex;
            } else {
                entity.indexPageIndex = 0;
            }

            params.put("page_index", "" + entity.indexPageIndex);
            params.put("p_id", entity.titleIndexPager_main_Id);
            params.put("s_id", entity.titleIndexPagerId_sub_Id);
            // The menu's main and sub ids select the list; a main menu sends s_id "-1".
            HttpClient2.post(url, params.toString(), new BookListCallback(this, loadMore));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
