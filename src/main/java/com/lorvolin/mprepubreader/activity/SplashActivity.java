/*
 * Acts as the first screen: until privacy agreement is stored it shows the privacy dialog, and
 * otherwise it goes straight to checkLogin. A stored login or visitor flag leads to MainActivity;
 * without either, a visitor login request is sent. openNext finishes this screen, so it leaves the
 * back stack.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import app.audio.FileUtils;
import app.bookclub.PrivacyDialog;
import app.pay.packet.StatusBarUtils;
import app.settings.AppPrefs;
import app.account.AccountApi;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        StatusBarUtils.setStatusBar(this);

        // Agreement is kept under isAgreePrivacy in the private "is" preferences. The dialog
        // receives the editor for that file, and its listener is built with this activity.
        SharedPreferences preferences = getSharedPreferences("is", MODE_PRIVATE);
        boolean isAgreePrivacy = preferences.getBoolean("isAgreePrivacy", false);
        editor = preferences.edit();
        if (!isAgreePrivacy) {
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setListener(new MultiCallbackHandler(this, 27));
            dialog.prefsEditor = editor;
            dialog.show();
        } else {
            checkLogin();
        }
    }

    final void checkLogin() {
        // Both media settings are switched on every time the login check runs.
        AppPrefs.getSingleton().setMediaNetEnabled(true);
        AppPrefs.getSingleton().setWifiDownloadOnly(true);

        MPREpubReader app = MPREpubReader.getInstance();
        app.getApplicationContext();
        session = AppPrefs.getInstance();
        boolean isLoggined = session.isLoggedIn();
        boolean isVistor = session.getPrefs().getBoolean("vistor_isLogin",false);
        if(isLoggined || isVistor){
            //登录过，进入主页
            openNext(true);
        }else {
            JSONObject requestObj = new JSONObject();
            try {
                requestObj.put("p_version", "1");
                // terminal_type joins brand and device with a hyphen, so brand A and device B give
                // "A-B"; the callback is built with this activity.
                requestObj.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
                requestObj.put("terminal_serial", FileUtils.getDeviceSerial());
                AccountApi.visitorLogin(new ActivityCallback(this, 26), requestObj);
            } catch (JSONException e) {
                openNext(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * true opens MainActivity and false opens LoginActivity.
     */
    final void openNext(boolean logined) {
        Intent intent;
        if (logined) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    private AppPrefs session;
}
