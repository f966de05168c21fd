/*
 * Receives the Weixin-auth broadcast that LoginActivity registers for. It builds a third-party
 * login request from the intent's "token" extra plus the device brand, device and serial, and
 * sends it through AccountApi.
 */
package com.lorvolin.mprepubreader.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.FileUtils;
import app.account.AccountApi;

final class WeixinAuthReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    WeixinAuthReceiver(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("token");
        LoginActivity loginActivity = this.activity;
        JSONObject data = new JSONObject();
        try {
            data.put("platform", "weixin");
            data.put("access_token", token);
            data.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
            data.put("terminal_serial", FileUtils.getDeviceSerial());
            data.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Mode 2 selects the callback's third-party branch, which saves the session and then
        // either opens phone binding or closes the activity.
        AccountApi.loginThirdParty(new LoginResponseCallback(loginActivity, 2), data);
    }
}
