/*
 * Handles the two buttons of DeviceRemarkActivity. One closes the screen; the other checks the
 * typed remark and posts it, with the user id and terminal id, as JSON to the server, and the
 * activity's requestCallback receives the reply.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.Toast;

import app.audio.StringUtils2;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import com.lorvolin.mprepubreader.R;

import http.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click listener for DeviceRemarkActivity.
 * Type 0 goes back, any other type saves the remark.
 */
final class DeviceRemarkClickListener implements View.OnClickListener {

    public final int type;
    final DeviceRemarkActivity activity;

    public DeviceRemarkClickListener(DeviceRemarkActivity deviceRemarkActivity, int type) {
        this.type = type;
        this.activity = deviceRemarkActivity;
    }

    @Override
    public void onClick(View view) {
        if (type == 0) {
            activity.finish();
            return;
        }
        // The text is stored on the activity before it is checked; a blank remark shows a toast
        // and sends nothing.
        activity.remark = activity.remarkEdit.getText().toString();
        if (StringUtils2.isBlank(activity.remark)) {
            Toast.makeText(activity, R.string.device_edit_remark, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            AppPrefs.getInstance().getClass();
            jSONObject.put("user_id", AppPrefs.getUserId());
            jSONObject.put("p_version", "1");
            jSONObject.put("terminal_desc", activity.remark);
            jSONObject.put("terminal_id", activity.terminalId);
            // The endpoint is serverUrl joined with the path configured under
            // url.killer.device.remark. A JSONException while building the body is only printed,
            // so no request goes out.
            HttpClient2.post(activity.requestCallback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.device.remark"), jSONObject.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
