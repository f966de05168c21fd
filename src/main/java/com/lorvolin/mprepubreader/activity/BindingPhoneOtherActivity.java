/*
 * Shows a form where the user enters a phone number, requests a verification code for it, and then
 * submits the number with the code to bind or replace the account's phone. The intent extras
 * choose one of three save paths: replacing the phone, binding a third-party login, or binding the
 * logged-in account. Each path checks the input in the same order before it sends anything. The
 * get-code and save flows share the phone field. Save only acts once codeSent is true.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.pay.ShopApi;
import app.pay.packet.StatusBarUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import http.HttpClient2;
import app.account.AccountApi;
import app.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneOtherActivity extends Activity implements View.OnClickListener {
    private TitleBarView titleBar;
    EditText phoneEdit = null;
    private EditText checkCodeEdit = null;
    View deleteButton = null;
    TextView getCodeView = null;
    private Button saveButton = null;
    int countdownSeconds = 0;
    Timer countdownTimer = null;
    TimerTask countdownTask = null;
    /**
     * Holds the number a verification code was last requested for. It is assigned only after the
     * request has been handed to AccountApi.
     */
    String pendingPhone;
    /**
     * Gates the save button: while this is false, a save click returns without any check, toast or
     * request.
     */
    boolean codeSent = false;
    /**
     * A non-null, non-empty value routes save to the third-party binding request, but only when
     * isReset is false, because the reset branch is tested first.
     */
    private String thirdUserId;
    /**
     * Comes from the "replace" extra, default false. It selects the replace-phone title, the
     * RESET_PHONE captcha type and the reset endpoint on save.
     */
    private boolean isReset = false;
    private TextWatcher phoneWatcher = new MultiTextWatcher(this, 2);
    Handler responseHandler = new ActivityMessageHandler(this, 4);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        StatusBarUtils.setStatusBar(this);
        // The "account" and "password" extras are read here, but their values are not kept.
        Intent intent = getIntent();
        intent.getStringExtra("account");
        intent.getStringExtra("password");
        this.thirdUserId = intent.getStringExtra("third_user_id");
        this.isReset = intent.getBooleanExtra("replace", false);
        this.titleBar = (TitleBarView) findViewById(R.id.title_bar);
        // Only the title text differs between the two modes. The back button stays visible and the
        // other two title-bar slots are hidden.
        if (this.isReset) {
            this.titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.replace_phone));
        } else {
            this.titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.binding_phone));
        }
        this.titleBar.getBackButton().setOnClickListener(this);
        this.phoneEdit = (EditText) findViewById(R.id.register_account_account_edittext);
        this.phoneEdit.addTextChangedListener(this.phoneWatcher);
        this.checkCodeEdit = (EditText) findViewById(R.id.verification_edit);
        this.deleteButton = findViewById(R.id.input_acc_deletes);
        this.getCodeView = (TextView) findViewById(R.id.get_verification);
        this.saveButton = (Button) findViewById(R.id.setting_save);
        this.getCodeView.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        // Registers with the application-wide activity list. onDestroy removes it again, so the
        // two calls stay paired.
        MPREpubReader.getInstance().addActivity(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        MPREpubReader.getInstance().removeActivity(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verification:
                String phone = this.phoneEdit.getText().toString();
                // Checks run in a fixed order: empty first, then format, so an empty field gets
                // its own message rather than the format one.
                if (phone.isEmpty()) {
                    ToastUtils.show(R.string.phonenum_unnull, Toast.LENGTH_SHORT);
                    return;
                }
                if (!StringUtils2.isPhoneNumber(phone)) {
                    ToastUtils.show(R.string.input_phone_number, Toast.LENGTH_SHORT);
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("p_version", "1");
                    body.put("phone_number", phone);
                    // The country code is fixed, so only numbers that StringUtils2.isPhoneNumber
                    // accepts are sent under it.
                    body.put("country_code", "86");
                    if (this.isReset) {
                        body.put("captcha_type", "RESET_PHONE");
                    } else {
                        body.put("captcha_type", "BIND_PHONE");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request runs through AccountApi with a callback bound to this activity.
                AccountApi.sendCheckCode(body, new ActivityCallback(this, 4));
                this.pendingPhone = phone;
                // The get-code view is made unclickable right after dispatch so repeated taps
                // cannot fire duplicate code requests.
                this.getCodeView.setClickable(false);
                return;
            case R.id.input_acc_deletes:
                // Clearing the text also fires phoneWatcher, which is attached to this field.
                this.phoneEdit.setText("");
                return;
            case R.id.setting_save:
                String checkCode = this.checkCodeEdit.getText().toString();
                String newPhone = this.phoneEdit.getText().toString();
                // Inside each path the order is: both fields non-empty, then phone format, then
                // code format, each failing with its own toast.
                if (this.codeSent) {
                    // Replace the current phone, bind a third-party login, or bind the logged-in account
                    if (this.isReset) {
                        if (newPhone.length() == 0 || checkCode.length() == 0) {
                            ToastUtils.show(R.string.phone_checkcode_not_null, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (!StringUtils2.isPhoneNumber(newPhone)) {
                            ToastUtils.show(R.string.input_phone_number, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (!StringUtils2.isCheckCode(checkCode)) {
                            ToastUtils.show(R.string.checkcode_illegal, Toast.LENGTH_SHORT);
                            return;
                        }
                        JSONObject resetBody = new JSONObject();
                        try {
                            // The user id comes from AppPrefs, so this path applies to an already
                            // signed-in user whose phone is being replaced.
                            AppPrefs.getInstance().getClass();
                            resetBody.put("user_id", AppPrefs.getUserId());
                            resetBody.put("phone_number", newPhone);
                            resetBody.put("check_code", checkCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The JSON is posted as a string to the reset endpoint built on
                        // AppEnvironment.serverUrl. The callback gets the new number and mode 0.
                        HttpClient2.post(new BindingPhoneCallback(this, newPhone, 0), CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.bindmanage.reset_phone"), resetBody.toString(), true);
                        return;
                    }
                    // The third-party path identifies the user by thirdUserId rather than by the
                    // stored user id.
                    if (this.thirdUserId != null && !this.thirdUserId.isEmpty()) {
                        if (newPhone.length() == 0 || checkCode.length() == 0) {
                            ToastUtils.show(R.string.phone_checkcode_not_null, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (!StringUtils2.isPhoneNumber(newPhone)) {
                            ToastUtils.show(R.string.input_phone_number, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (!StringUtils2.isCheckCode(checkCode)) {
                            ToastUtils.show(R.string.checkcode_illegal, Toast.LENGTH_SHORT);
                            return;
                        }
                        JSONObject thirdBindBody = new JSONObject();
                        try {
                            thirdBindBody.put("p_version", "1");
                            thirdBindBody.put("third_user_id", this.thirdUserId);
                            thirdBindBody.put("phone_number", newPhone);
                            thirdBindBody.put("password", "");
                            thirdBindBody.put("check_code", checkCode);
                            // The terminal type joins the brand and the device with a dash, so
                            // brand X and device Y give "X-Y".
                            thirdBindBody.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
                            thirdBindBody.put("terminal_serial", FileUtils.getDeviceSerial());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same posting pattern as the reset path, but with the third-party bind
                        // endpoint and callback mode 2.
                        HttpClient2.post(new BindingPhoneCallback(this, newPhone, 2), CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.third_login_bindphone"), thirdBindBody.toString(), true);
                        return;
                    }
                    // Fallback path: neither reset nor third-party, so the stored user id is bound
                    // to the new number.
                    if (newPhone.length() == 0 || checkCode.length() == 0) {
                        ToastUtils.show(R.string.phone_checkcode_not_null, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!StringUtils2.isPhoneNumber(newPhone)) {
                        ToastUtils.show(R.string.input_phone_number, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!StringUtils2.isCheckCode(checkCode)) {
                        ToastUtils.show(R.string.checkcode_illegal, Toast.LENGTH_SHORT);
                        return;
                    }
                    JSONObject bindBody = new JSONObject();
                    try {
                        bindBody.put("p_version", "1");
                        AppPrefs.getInstance().getClass();
                        bindBody.put("user_id", AppPrefs.getUserId());
                        bindBody.put("phone_number", newPhone);
                        bindBody.put("password", "");
                        bindBody.put("check_code", checkCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ShopApi.getInstance().getClass();
                    // Unlike the other two paths, this one goes through ShopApi.buildPhone rather
                    // than a direct post, with callback mode 1.
                    ShopApi.buildPhone(bindBody, new BindingPhoneCallback(this, newPhone, 1));
                    return;
                }
                // Reached when codeSent is false: nothing is validated or sent.
                return;
            case R.id.titlebar_back:
                // The title bar's back button closes the screen the same way the system back key
                // does.
                finish();
                return;
            default:
                return;
        }
    }
}
