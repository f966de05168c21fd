/*
 * Receives the results of network requests for the book search screen and routes them to
 * NetworkBookSearchActivity, with mode 0 handling the hot-search list and any other mode the
 * search results. In both modes msg.what of -1 or -2 counts as a failed request. A what of 0 is a
 * reply whose bundle holds the reply text under "result" and the request JSON under "request";
 * other what values are ignored. A reply is used only when it parses as JSON with a non-null
 * return_code of 0; a non-zero code shows the status text as a toast, and a parse error or failed
 * request runs the mode's failure path.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

final class NetworkBookSearchHandler extends Handler {
    public final int mode;
    final NetworkBookSearchActivity activity;

    public NetworkBookSearchHandler(NetworkBookSearchActivity activity,
                                    int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (mode) {
            case 0:
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case -1:
                    case -2:
                        // With a null bundle the failure path is skipped, so the hot-search list
                        // is left as it is.
                        if (bundle != null) {
                            String result = (String) bundle.get("result");
                            NetworkBookSearchActivity.hideHotSearchIfEmpty(this.activity);
                        }
                        break;
                    case 0:
                        if (bundle != null) {
                            String requestJson = (String) bundle.get("request");
                            String result = (String) bundle.get("result");
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A reply lacking return_code, or holding JSON null there, is
                                // dropped silently: neither the success nor the failure handling
                                // runs.
                                if (!jsonObject.isNull("return_code")) {
                                    int resultCode = jsonObject.optInt("return_code");
                                    if (resultCode == 0) {
                                        // Parsing the request here means a malformed request
                                        // string ends in the catch block, and the hot search is
                                        // hidden instead of parsed.
                                        new JSONObject(requestJson);
                                        NetworkBookSearchActivity.parseHotSearch(this.activity, result);
                                    } else {
    // 请求失败
                                        NetworkBookSearchActivity.hideHotSearchIfEmpty(this.activity);
                                        this.activity.showToast(jsonObject.optString("status"));
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception from parsing leads to the same hiding of hot
                                // search as a failed request.
                                e.printStackTrace();
                                NetworkBookSearchActivity.hideHotSearchIfEmpty(this.activity);
                            }
                        }
                        break;
                }
                break;
            default:
                Bundle bundle2 = msg.getData();
                switch (msg.what) {
                    case -1:
                    case -2:
                        if (bundle2 != null) {
                            String result = (String) bundle2.get("result");
                            // In search mode a failure calls onRefreshFailed only when a bundle is
                            // present.
                            this.activity.onRefreshFailed();
                        }
                        break;
                    case 0:
                        if (bundle2 != null) {
                            String requestJson = (String) bundle2.get("request");
                            String result = (String) bundle2.get("result");
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    int resultCode = jsonObject.optInt("return_code");
                                    if (resultCode == 0) {
                                        // parseSearchResult receives both the parsed request and
                                        // the raw reply string; a malformed request makes this
                                        // throw, which ends in onRefreshFailed.
                                        this.activity.parseSearchResult(new JSONObject(requestJson), result);
                                    } else {
                                        this.activity.onRefreshFailed();
                                        this.activity.showToast(jsonObject.optString("status"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                this.activity.onRefreshFailed();
                            }
                        }
                        break;
                }
                break;
        }
    }
}
