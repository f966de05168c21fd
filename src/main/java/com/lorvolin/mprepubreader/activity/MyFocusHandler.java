/*
 * Handler for MyFocusActivity whose mode decides how each message is treated. Mode 0 ignores the
 * message content and broadcasts "action_refresh_mine", while any other mode reads a load result
 * from message.what and the message bundle.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class MyFocusHandler extends Handler {
    public final int mode;
    final MyFocusActivity activity;

    public MyFocusHandler(MyFocusActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (mode) {
            case 0:
                activity.sendBroadcast(new Intent("action_refresh_mine"));
                return;
            default:
                {
                    BaseBundle data = message.getData();
                    int what = message.what;
                    // what values -2 and -1 both report failure, and what 0 carries the JSON text
                    // under "result"; any other what value, or 0 with no bundle, does nothing.
                    if (what != -2) {
                        if (what != -1) {
                            if (what == 0 && data != null) {
                                try {
                                    String resultJson = (String) data.get("result");
                                    JSONObject object = new JSONObject(resultJson);
                                    // A missing or non-zero return_code leads to neither callback,
                                    // so {"return_code":1} calls neither onFocusLoaded nor
                                    // onFocusLoadFailed; only a JSON parse error reports failure
                                    // from this branch.
                                    if (!object.isNull("return_code") && object.optInt("return_code") == 0) {
                                        MyFocusActivity.onFocusLoaded(activity, object, resultJson);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    activity.onFocusLoadFailed();
                                }
                            }
                        } else {
                            activity.onFocusLoadFailed();
                        }
                    } else {
                        activity.onFocusLoadFailed();
                    }
                    return;
                }
        }
    }
}
