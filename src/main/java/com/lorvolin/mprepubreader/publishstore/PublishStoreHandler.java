/*
 * Handles messages for either a store fragment or the store activity, holding it through a weak
 * reference, and the constructor used fixes the type. For a fragment, any message simply refreshes
 * the adapter. For the activity, what 1 rebinds the pager tabs from titleMenus and restores the
 * selected page. What 0 parses a publisher info response from the message data and passes the
 * result to bindCpInfo. Other what values are ignored.
 */
package com.lorvolin.mprepubreader.publishstore;

import app.audio.StringUtils2;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.entity.CPEntity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class PublishStoreHandler extends Handler {
    WeakReference activityRef;
    // 0: refreshes a fragment's book list, 1: updates the store activity
    public final int type;

    public PublishStoreHandler(PublishStoreFragment publishStoreFragment) {
        this.type = 0;
        this.activityRef = new WeakReference(publishStoreFragment);
    }

    public PublishStoreHandler(PublishStoreActivity publishStoreActivity) {
        this.type = 1;
        this.activityRef = new WeakReference(publishStoreActivity);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (type) {
            case 0:
                // Fragment messages carry nothing used: what and data are ignored, and a fragment
                // that is gone or has no adapter yet is skipped.
                super.handleMessage(message);
                PublishStoreFragment fragment = (PublishStoreFragment) activityRef.get();
                if (fragment != null && fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                super.handleMessage(message);
                if (activityRef != null) {
                    PublishStoreActivity activity = (PublishStoreActivity) activityRef.get();
                    if (activity != null) {
                        int i = message.what;
                        if (i != 0) {
                            if (i == 1) {
                                // Setting the tabs from titleMenus first means the strip populated
                                // below reflects the new list. A selectedIndex of -1 leaves the
                                // current page as it is.
                                activity.pagerAdapter.setTitleMenus(activity.titleMenus);
                                if (-1 != activity.selectedIndex) {
                                    activity.viewPager.setCurrentItem(activity.selectedIndex);
                                }
                                // The strip is linked to the pager after the current item is set,
                                // then populated to rebuild its tabs.
                                activity.categoryStrip.setViewPager(activity.viewPager);
                                activity.categoryStrip.populateTabStrip();
                                return;
                            }
                            return;
                        }
                        try {
                            BaseBundle bundle = message.getData();
                            if (bundle != null) {
                                // Both "request" and "result" must be non-empty strings. Only
                                // result is parsed; request serves as a presence check.
                                String request = (String) bundle.get("request");
                                String result = (String) bundle.get("result");
                                if (StringUtils2.isNotEmpty(request) && StringUtils2.isNotEmpty(result)) {
                                    JSONObject response = new JSONObject(result);
                                    // status is read before return_code is checked, so a response
                                    // without "status" throws JSONException and is only logged.
                                    JSONObject status = response.getJSONObject("status");
                                    // A missing or null return_code stops here, and any code other
                                    // than 0 is ignored. For example, return_code 0 with a status
                                    // holding describe, name, follow_number, follow_flag and
                                    // logo_url yields a CPEntity.
                                    if (response.isNull("return_code")) {
                                        return;
                                    }
                                    if (response.optInt("return_code") == 0) {
                                        CPEntity cPEntity = new CPEntity();
                                        // getString throws when any of the five keys is missing,
                                        // so a partial status binds nothing.
                                        cPEntity.describe = status.getString("describe");
                                        cPEntity.ownerName = status.getString("name");
                                        cPEntity.followNumber = status.getString("follow_number");
                                        cPEntity.followFlag = status.getString("follow_flag");
                                        cPEntity.ownerImage = status.getString("logo_url");
                                        activity.bindCpInfo(cPEntity);
                                    }
                                }
                            }
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }
}
