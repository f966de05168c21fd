/*
 * Click listener with two uses chosen by mode. Mode 0 posts a delete request for one entry of a
 * DeviceListActivity's devices list, naming the user and the terminal, then closes the activity's
 * dialog. Any other mode clears a NetworkBookSearchActivity's search history, but only for the
 * clean_search_history_record button.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DeviceEntity;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceDeleteClickListener implements View.OnClickListener {
    public final int mode;
    final Object target;
    final int resourceId;

    /**
     * In mode 0 the first argument is a list position and target a ListLongClickListener; otherwise it
     * is a string resource id and target a NetworkBookSearchActivity.
     */
    public DeviceDeleteClickListener(int resourceId, Object target, int mode) {
        this.mode = mode;
        this.target = target;
        this.resourceId = resourceId;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // In this mode resourceId holds the position of the device in the list.
                JSONObject jSONObject = new JSONObject();
                // A JSONException here only prints its stack trace, and the request is still
                // posted with the fields put before it.
                try {
                    ListLongClickListener deviceListHolder = (ListLongClickListener) target;
                    AppPrefs instance = AppPrefs.getInstance();
                    deviceListHolder.activity.getClass();
                    instance.getClass();
                    jSONObject.put("user_id", AppPrefs.getUserId());
                    // The position is used as an index into devices, so it must still be in range
                    // when the click arrives, or get throws IndexOutOfBoundsException.
                    jSONObject.put("terminal_id", ((DeviceEntity) ((DeviceListActivity) ((ListLongClickListener) target).activity).devices.get(resourceId)).getTerminalId());
                    jSONObject.put("p_version", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ListLongClickListener deviceListHolder2 = (ListLongClickListener) target;
                deviceListHolder2.activity.getClass();
                // The server reply goes to ActivityCallback in mode 6, and the dialog is dismissed
                // right after post returns, not in that callback.
                ActivityCallback activityCallback = new ActivityCallback(this, 6);
                // The request URL is built by CommonUtils.appendEncoded from
                // AppEnvironment.serverUrl and the key "url.killer.device.delete", and the body is
                // the JSON text built above.
                HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.device.delete"), jSONObject.toString(), activityCallback);
                ((DeviceListActivity) deviceListHolder2.activity).dialog.dismiss();
                ((DeviceListActivity) deviceListHolder2.activity).dialog.dismiss();
                return;
            default:
                // For any other resource id this mode does nothing.
                if (resourceId == R.string.clean_search_history_record) {
                    NetworkBookSearchActivity.clearSearchHistory((NetworkBookSearchActivity) target);
                    return;
                }
                return;
        }
    }
}
