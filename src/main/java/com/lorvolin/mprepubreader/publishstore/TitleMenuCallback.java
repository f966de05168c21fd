/*
 * Parses the title-menu reply requested in PublishStoreActivity.onCreate into a flat list of
 * PublishTitleMenuEntity and hands it to the loader's view. Each entry of the "status" array
 * becomes a main menu, followed directly by its "slist" sub menus, which copy the main id. Every
 * entity gets the shop id from the request. Failure and cancel call onTitleMenusFailed.
 */
package com.lorvolin.mprepubreader.publishstore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import contract.PublishStoreView;
import http.ResultCallback;

final class TitleMenuCallback implements ResultCallback {
    final PublishListLoader loader;
    final String shopId;

    TitleMenuCallback(PublishListLoader loader, String shopId) {
        this.loader = loader;
        this.shopId = shopId;
    }

    @Override
    public final void onSuccess(String response) {
        PublishListLoader currentLoader = this.loader;
        // With no view set, the reply is dropped without being parsed.
        if (currentLoader.view != null) {
            PublishStoreView view = currentLoader.view;
            String menuShopId = this.shopId;
            ArrayList menus = new ArrayList();

            // Any parse error, including a missing "status" that makes getJSONArray throw, ends
            // parsing, and the menus read so far are still delivered.
            try {
                JSONObject root = new JSONObject(response);
                JSONArray mainArray = root.getJSONArray("status");
                if (mainArray != null && mainArray.length() > 0) {
                    int mainIndex = 0;

                    // Example: [{p_id "3", slist [{s_id "7"}, {s_id "8"}]}, {p_id "4"}] yields
                    // main 3, sub 3/7, sub 3/8 and main 4, in that tab order.
                    while (true) {
                        if (mainIndex >= mainArray.length()) {
                            break;
                        }

                        JSONObject mainObject = mainArray.getJSONObject(mainIndex);
                        if (mainObject != null) {
                            PublishTitleMenuEntity mainEntity;
                            (mainEntity = new PublishTitleMenuEntity()).titleMenuText = mainObject.optString("p_name");
                            mainEntity.titleIndexPager_main_Id = mainObject.optString("p_id");
                            mainEntity.shopId = menuShopId;
                            menus.add(mainEntity);
                            // optJSONArray returns null when "slist" is absent, so that entry
                            // simply has no sub menus.
                            JSONArray subArray = mainObject.optJSONArray("slist");
                            if (subArray != null && subArray.length() > 0) {
                                int subIndex = 0;

                                while (true) {
                                    if (subIndex >= subArray.length()) {
                                        break;
                                    }

                                    JSONObject subObject = subArray.getJSONObject(subIndex);
                                    if (subObject != null) {
                                        PublishTitleMenuEntity subEntity = new PublishTitleMenuEntity();
                                        subEntity.titleMenuText = subObject.optString("s_name");
                                        subEntity.titleIndexPagerId_sub_Id = subObject.optString("s_id");
                                        // The parent's p_id is copied so that a sub menu's
                                        // book-list request sends both p_id and s_id.
                                        subEntity.titleIndexPager_main_Id = mainEntity.titleIndexPager_main_Id;
                                        subEntity.shopId = menuShopId;
                                        menus.add(subEntity);
                                    }

                                    ++subIndex;
                                }
                            }
                        }

                        ++mainIndex;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            view.onTitleMenusLoaded(menus);
        }

    }

    @Override
    public final void onFail(String message) {
        this.loader.view.onTitleMenusFailed();
    }

    @Override
    public final void onCancel() {
        this.loader.view.onTitleMenusFailed();
    }
}
